/*
 * Stand-in for the process engine's definition of a BPEL scope or of the process itself (the
 * engine can't be had): its enclosed activity, its onAlarm and onEvent event handlers, its fault
 * handlers and its compensation and termination handlers (the handlers are BaseFCTDefinitions).
 */
package org.ow2.orchestra.facade.def;

import java.util.List;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class ScopeActivityDefinition extends BpelActivityWithSingleChildDefinition {

  private final List<OnAlarmDefinition> onAlarmEventHandlers;

  private final List<OnEventDefinition> onEventEventHandlers;

  private final List<ActivityDefinitionUUID> faultHandlerUUIDs;

  private final ActivityDefinitionUUID compensationHandlerDefinitionUUID;

  private final ActivityDefinitionUUID terminationHandlerDefinitionUUID;

  public ScopeActivityDefinition(final ActivityDefinitionUUID uuid, final String name, final String type,
      final String documentation, final List<Source> sourceList, final List<Target> targetList,
      final ActivityDefinitionUUID enclosedActivityUUID, final List<OnAlarmDefinition> onAlarmEventHandlers,
      final List<OnEventDefinition> onEventEventHandlers, final List<ActivityDefinitionUUID> faultHandlerUUIDs,
      final ActivityDefinitionUUID compensationHandlerDefinitionUUID,
      final ActivityDefinitionUUID terminationHandlerDefinitionUUID) {
    super(uuid, name, type, documentation, sourceList, targetList, enclosedActivityUUID);
    this.onAlarmEventHandlers = onAlarmEventHandlers;
    this.onEventEventHandlers = onEventEventHandlers;
    this.faultHandlerUUIDs = faultHandlerUUIDs;
    this.compensationHandlerDefinitionUUID = compensationHandlerDefinitionUUID;
    this.terminationHandlerDefinitionUUID = terminationHandlerDefinitionUUID;
  }

  public List<OnAlarmDefinition> getOnAlarmEventHandlers() {
    return onAlarmEventHandlers;
  }

  public List<OnEventDefinition> getOnEventEventHandlers() {
    return onEventEventHandlers;
  }

  public List<ActivityDefinitionUUID> getFaultHandlerUUIDs() {
    return faultHandlerUUIDs;
  }

  public ActivityDefinitionUUID getCompensationHandlerDefinitionUUID() {
    return compensationHandlerDefinitionUUID;
  }

  public ActivityDefinitionUUID getTerminationHandlerDefinitionUUID() {
    return terminationHandlerDefinitionUUID;
  }
}
