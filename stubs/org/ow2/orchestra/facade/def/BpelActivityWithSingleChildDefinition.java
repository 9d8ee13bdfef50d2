/*
 * Stand-in for the process engine's definition of a BPEL activity that encloses one activity
 * (while, repeatUntil, forEach, scope...) (the engine can't be had).
 */
package org.ow2.orchestra.facade.def;

import java.util.List;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class BpelActivityWithSingleChildDefinition extends BpelActivityDefinition {

  private final ActivityDefinitionUUID enclosedActivityUUID;

  public BpelActivityWithSingleChildDefinition(final ActivityDefinitionUUID uuid, final String name,
      final String type, final String documentation, final List<Source> sourceList, final List<Target> targetList,
      final ActivityDefinitionUUID enclosedActivityUUID) {
    super(uuid, name, type, documentation, sourceList, targetList);
    this.enclosedActivityUUID = enclosedActivityUUID;
  }

  public ActivityDefinitionUUID getEnclosedActivityUUID() {
    return enclosedActivityUUID;
  }
}
