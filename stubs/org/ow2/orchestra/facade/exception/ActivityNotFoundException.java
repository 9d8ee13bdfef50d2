/*
 * Stand-in for the process engine's exception (the engine can't be had): an activity definition that the engine
 * does not hold.
 */
package org.ow2.orchestra.facade.exception;

public class ActivityNotFoundException extends Exception {

  public ActivityNotFoundException(final String message) {
    super(message);
  }
}
