/*
 * Stand-in for the process engine's uuid of an activity definition (the engine can't be had).
 */
package org.ow2.orchestra.facade.uuid;

public class ActivityDefinitionUUID extends AbstractUUID {

  public ActivityDefinitionUUID(final String value) {
    super(value);
  }
}
