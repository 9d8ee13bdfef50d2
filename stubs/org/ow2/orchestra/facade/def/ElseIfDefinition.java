/*
 * Stand-in for the process engine's definition of an if's elseif or else branch (the engine can't be had): the uuid of the
 * branch's activity.
 */
package org.ow2.orchestra.facade.def;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class ElseIfDefinition {

  private final ActivityDefinitionUUID activityDefinitionUUID;

  public ElseIfDefinition(final ActivityDefinitionUUID activityDefinitionUUID) {
    this.activityDefinitionUUID = activityDefinitionUUID;
  }

  public ActivityDefinitionUUID getActivityDefinitionUUID() {
    return activityDefinitionUUID;
  }
}
