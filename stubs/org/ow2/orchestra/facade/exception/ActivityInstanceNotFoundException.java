/*
 * Stand-in for the process engine's exception (the engine can't be had): an activity instance that the engine
 * does not hold.
 */
package org.ow2.orchestra.facade.exception;

public class ActivityInstanceNotFoundException extends Exception {

  public ActivityInstanceNotFoundException(final String message) {
    super(message);
  }
}
