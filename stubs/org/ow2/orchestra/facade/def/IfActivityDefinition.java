/*
 * Stand-in for the process engine's definition of a BPEL if (the engine can't be had): its own
 * activity (the enclosed one), its elseif branches and its else branch (or null).
 */
package org.ow2.orchestra.facade.def;

import java.util.List;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class IfActivityDefinition extends BpelActivityWithSingleChildDefinition {

  private final List<ElseIfDefinition> elseIfDefinitionList;

  private final ElseIfDefinition elseDefinition;

  public IfActivityDefinition(final ActivityDefinitionUUID uuid, final String name, final String type,
      final String documentation, final List<Source> sourceList, final List<Target> targetList,
      final ActivityDefinitionUUID enclosedActivityUUID, final List<ElseIfDefinition> elseIfDefinitionList,
      final ElseIfDefinition elseDefinition) {
    super(uuid, name, type, documentation, sourceList, targetList, enclosedActivityUUID);
    this.elseIfDefinitionList = elseIfDefinitionList;
    this.elseDefinition = elseDefinition;
  }

  public List<ElseIfDefinition> getElseIfDefinitionList() {
    return elseIfDefinitionList;
  }

  public ElseIfDefinition getElseDefinition() {
    return elseDefinition;
  }
}
