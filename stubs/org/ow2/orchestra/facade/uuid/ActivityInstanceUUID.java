/*
 * Stand-in for the process engine's uuid of an activity instance (the engine can't be had).
 */
package org.ow2.orchestra.facade.uuid;

public class ActivityInstanceUUID extends AbstractUUID {

  public ActivityInstanceUUID(final String value) {
    super(value);
  }
}
