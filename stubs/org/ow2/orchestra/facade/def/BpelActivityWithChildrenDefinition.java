/*
 * Stand-in for the process engine's definition of a BPEL activity that encloses several
 * activities (sequence, flow) (the engine can't be had).
 */
package org.ow2.orchestra.facade.def;

import java.util.List;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class BpelActivityWithChildrenDefinition extends BpelActivityDefinition {

  private final List<ActivityDefinitionUUID> enclosedActivitiesUUID;

  public BpelActivityWithChildrenDefinition(final ActivityDefinitionUUID uuid, final String name,
      final String type, final String documentation, final List<Source> sourceList, final List<Target> targetList,
      final List<ActivityDefinitionUUID> enclosedActivitiesUUID) {
    super(uuid, name, type, documentation, sourceList, targetList);
    this.enclosedActivitiesUUID = enclosedActivitiesUUID;
  }

  public List<ActivityDefinitionUUID> getEnclosedActivitiesUUID() {
    return enclosedActivitiesUUID;
  }
}
