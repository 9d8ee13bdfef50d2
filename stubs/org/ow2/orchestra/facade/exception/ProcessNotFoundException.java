/*
 * Stand-in for the process engine's exception (the engine can't be had): a process definition that the engine
 * does not hold.
 */
package org.ow2.orchestra.facade.exception;

public class ProcessNotFoundException extends Exception {

  public ProcessNotFoundException(final String message) {
    super(message);
  }
}
