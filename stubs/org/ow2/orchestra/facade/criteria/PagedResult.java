/*
 * Stand-in for the process engine's paged query result (the engine can't be had): one page of
 * elements and the count of all elements before paging.
 */
package org.ow2.orchestra.facade.criteria;

import java.util.List;

public class PagedResult<T> {

  private final List<T> elements;

  private final int totalElementsCount;

  public PagedResult(final List<T> elements, final int totalElementsCount) {
    this.elements = elements;
    this.totalElementsCount = totalElementsCount;
  }

  public List<T> getElements() {
    return elements;
  }

  public int getTotalElementsCount() {
    return totalElementsCount;
  }
}
