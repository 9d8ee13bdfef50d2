/*
 * Stand-in for the process engine's uuid of a process instance (the engine can't be had).
 */
package org.ow2.orchestra.facade.uuid;

public class ProcessInstanceUUID extends AbstractUUID {

  public ProcessInstanceUUID(final String value) {
    super(value);
  }
}
