/*
 * Stand-in for the process engine's sortable fields of process instances (the engine can't be
 * had).
 */
package org.ow2.orchestra.facade.criteria;

public enum ProcessInstancesSortableFields {
  LAST_UPDATE_DATE, START_DATE, STATE
}
