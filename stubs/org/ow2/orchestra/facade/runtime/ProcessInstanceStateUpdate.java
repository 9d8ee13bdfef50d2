/*
 * Stand-in for the process engine's record of a process instance's state change (the engine can't
 * be had): the date of the change.
 */
package org.ow2.orchestra.facade.runtime;

import java.util.Date;

public class ProcessInstanceStateUpdate {

  private final Date date;

  public ProcessInstanceStateUpdate(final Date date) {
    this.date = date;
  }

  public Date getDate() {
    return date;
  }
}
