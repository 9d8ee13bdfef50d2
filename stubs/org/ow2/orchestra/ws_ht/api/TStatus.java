/*
 * Stand-in for the human-task service's task status (the service can't be had).
 */
package org.ow2.orchestra.ws_ht.api;

public enum TStatus {
  READY, RESERVED, IN_PROGRESS, SUSPENDED, COMPLETED, EXITED;

  /** The status as the service writes it, e.g. "IN_PROGRESS". */
  public String value() {
    return name();
  }
}
