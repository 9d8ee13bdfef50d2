/*
 * Stand-in for the process engine's query criteria (the engine can't be had): the restrictions,
 * the order and the page (first result, max results) of a paged query.
 */
package org.ow2.orchestra.facade.criteria;

import java.util.ArrayList;
import java.util.List;

public class Criteria<T> {

  private int firstResult;

  private int maxResults;

  private Order<T> order;

  private final List<Restriction> restrictions = new ArrayList<Restriction>();

  public Criteria<T> setFirstResult(final int firstResult) {
    this.firstResult = firstResult;
    return this;
  }

  public Criteria<T> setMaxResults(final int maxResults) {
    this.maxResults = maxResults;
    return this;
  }

  public Criteria<T> setOrder(final Order<T> order) {
    this.order = order;
    return this;
  }

  public Criteria<T> addRestriction(final Restriction restriction) {
    restrictions.add(restriction);
    return this;
  }

  public int getFirstResult() {
    return firstResult;
  }

  public int getMaxResults() {
    return maxResults;
  }

  public Order<T> getOrder() {
    return order;
  }

  public List<Restriction> getRestrictions() {
    return restrictions;
  }
}
