/*
 * Stand-in for the process engine's exception (the engine can't be had): a process instance that the engine
 * does not hold.
 */
package org.ow2.orchestra.facade.exception;

public class InstanceNotFoundException extends Exception {

  public InstanceNotFoundException(final String message) {
    super(message);
  }
}
