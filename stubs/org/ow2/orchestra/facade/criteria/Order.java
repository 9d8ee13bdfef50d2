/*
 * Stand-in for the process engine's query order (the engine can't be had): a sortable field and
 * its direction.
 */
package org.ow2.orchestra.facade.criteria;

public class Order<T> {

  private final ProcessInstancesSortableFields field;

  private final boolean ascending;

  public Order(final ProcessInstancesSortableFields field, final boolean ascending) {
    this.field = field;
    this.ascending = ascending;
  }

  public ProcessInstancesSortableFields getField() {
    return field;
  }

  public boolean isAscending() {
    return ascending;
  }
}
