/*
 * Stand-in for the process engine's definition of an onEvent event handler (the engine can't be had): the uuid of the
 * branch's activity.
 */
package org.ow2.orchestra.facade.def;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class OnEventDefinition {

  private final ActivityDefinitionUUID activityDefinitionUUID;

  public OnEventDefinition(final ActivityDefinitionUUID activityDefinitionUUID) {
    this.activityDefinitionUUID = activityDefinitionUUID;
  }

  public ActivityDefinitionUUID getActivityDefinitionUUID() {
    return activityDefinitionUUID;
  }
}
