/*
 * Stand-in for the process engine's definition of a BPEL activity (the engine can't be had): an
 * activity definition with the links it is the source and the target of.
 */
package org.ow2.orchestra.facade.def;

import java.util.List;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class BpelActivityDefinition extends ActivityDefinition {

  private final List<Source> sourceList;

  private final List<Target> targetList;

  public BpelActivityDefinition(final ActivityDefinitionUUID uuid, final String name, final String type,
      final String documentation, final List<Source> sourceList, final List<Target> targetList) {
    super(uuid, name, type, documentation);
    this.sourceList = sourceList;
    this.targetList = targetList;
  }

  public List<Source> getSourceList() {
    return sourceList;
  }

  public List<Target> getTargetList() {
    return targetList;
  }
}
