/*
 * Stand-in for the process engine's exception (the engine can't be had): a job that the engine
 * does not hold.
 */
package org.ow2.orchestra.facade.exception;

public class JobNotFoundException extends Exception {

  public JobNotFoundException(final String message) {
    super(message);
  }
}
