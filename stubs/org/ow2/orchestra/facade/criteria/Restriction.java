/*
 * Stand-in for the process engine's query restriction (the engine can't be had): a field equal to
 * a value, or a field within bounds (min and/or max, inclusive).
 */
package org.ow2.orchestra.facade.criteria;

import java.util.Date;

public class Restriction {

  private final ProcessInstancesFiltersFields field;

  private final Object value;

  private final Date min;

  private final Date max;

  private Restriction(final ProcessInstancesFiltersFields field, final Object value, final Date min, final Date max) {
    this.field = field;
    this.value = value;
    this.min = min;
    this.max = max;
  }

  public static Restriction eq(final ProcessInstancesFiltersFields field, final Object value) {
    return new Restriction(field, value, null, null);
  }

  public static Restriction between(final ProcessInstancesFiltersFields field, final Date min, final Date max) {
    return new Restriction(field, null, min, max);
  }

  public static Restriction ge(final ProcessInstancesFiltersFields field, final Date min) {
    return new Restriction(field, null, min, null);
  }

  public static Restriction le(final ProcessInstancesFiltersFields field, final Date max) {
    return new Restriction(field, null, null, max);
  }

  public ProcessInstancesFiltersFields getField() {
    return field;
  }

  /** The value the field must equal, or null for a bounds restriction. */
  public Object getValue() {
    return value;
  }

  public Date getMin() {
    return min;
  }

  public Date getMax() {
    return max;
  }
}
