/*
 * Stand-in for the process engine's query API on deployed processes (the engine can't be had).
 */
package org.ow2.orchestra.facade;

import java.util.List;
import java.util.Set;

import org.ow2.orchestra.facade.def.ActivityDefinition;
import org.ow2.orchestra.facade.def.ProcessDefinition;
import org.ow2.orchestra.facade.exception.ActivityNotFoundException;
import org.ow2.orchestra.facade.exception.ProcessNotFoundException;
import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;
import org.ow2.orchestra.facade.uuid.ProcessDefinitionUUID;

public interface QueryDefinitionAPI {

  List<ProcessDefinition> findProcessDefinitions();

  ProcessDefinition getProcessDefinition(ProcessDefinitionUUID uuid) throws ProcessNotFoundException;

  /** The process's activity definitions in document order. */
  Set<ActivityDefinition> findActivityDefinitions(ProcessDefinitionUUID uuid) throws ProcessNotFoundException;

  ActivityDefinition getActivityDefinition(ActivityDefinitionUUID uuid) throws ActivityNotFoundException;

  /** The bytes of the bar entry with that name, or null when there is none. */
  byte[] getProcessResource(ProcessDefinitionUUID uuid, String resourceName) throws ProcessNotFoundException;
}
