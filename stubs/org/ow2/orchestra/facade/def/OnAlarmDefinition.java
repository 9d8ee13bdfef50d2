/*
 * Stand-in for the process engine's definition of an onAlarm branch (of a pick or of event handlers) (the engine can't be had): the uuid of the
 * branch's activity.
 */
package org.ow2.orchestra.facade.def;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class OnAlarmDefinition {

  private final ActivityDefinitionUUID activityDefinitionUUID;

  public OnAlarmDefinition(final ActivityDefinitionUUID activityDefinitionUUID) {
    this.activityDefinitionUUID = activityDefinitionUUID;
  }

  public ActivityDefinitionUUID getActivityDefinitionUUID() {
    return activityDefinitionUUID;
  }
}
