/*
 * Stand-in for the process engine's definition of a BPEL pick (the engine can't be had): its
 * onMessage and onAlarm branches.
 */
package org.ow2.orchestra.facade.def;

import java.util.List;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class PickActivityDefinition extends BpelActivityDefinition {

  private final List<OnMessageDefinition> onMessageDefinitionList;

  private final List<OnAlarmDefinition> onAlarmDefinitionList;

  public PickActivityDefinition(final ActivityDefinitionUUID uuid, final String name, final String type,
      final String documentation, final List<Source> sourceList, final List<Target> targetList,
      final List<OnMessageDefinition> onMessageDefinitionList, final List<OnAlarmDefinition> onAlarmDefinitionList) {
    super(uuid, name, type, documentation, sourceList, targetList);
    this.onMessageDefinitionList = onMessageDefinitionList;
    this.onAlarmDefinitionList = onAlarmDefinitionList;
  }

  public List<OnMessageDefinition> getOnMessageDefinitionList() {
    return onMessageDefinitionList;
  }

  public List<OnAlarmDefinition> getOnAlarmDefinitionList() {
    return onAlarmDefinitionList;
  }
}
