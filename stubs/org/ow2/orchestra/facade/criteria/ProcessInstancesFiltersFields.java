/*
 * Stand-in for the process engine's filterable fields of process instances (the engine can't be
 * had).
 */
package org.ow2.orchestra.facade.criteria;

public enum ProcessInstancesFiltersFields {
  PROCESS_ID, STATE, START_DATE, LAST_UPDATE_DATE
}
