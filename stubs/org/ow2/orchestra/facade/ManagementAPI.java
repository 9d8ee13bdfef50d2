/*
 * Stand-in for the process engine's management API (the engine can't be had): deploy a bar and
 * change the state of a deployed process.
 */
package org.ow2.orchestra.facade;

import org.ow2.orchestra.facade.def.ProcessDefinition;
import org.ow2.orchestra.facade.exception.ProcessNotFoundException;
import org.ow2.orchestra.facade.uuid.ProcessDefinitionUUID;

public interface ManagementAPI {

  /**
   * Deploys a bar (a zip holding one .bpel entry and the process's other resources).
   */
  ProcessDefinition deployBar(byte[] bar) throws Exception;

  /** ACTIVE to RETIRED; false in any other state. */
  boolean retire(ProcessDefinitionUUID uuid) throws ProcessNotFoundException;

  /** RETIRED to ACTIVE; false in any other state. */
  boolean activate(ProcessDefinitionUUID uuid) throws ProcessNotFoundException;

  /** Any state but UNDEPLOYED to UNDEPLOYED; false when already UNDEPLOYED. */
  boolean undeploy(ProcessDefinitionUUID uuid) throws ProcessNotFoundException;

  /** Removes an UNDEPLOYED process with its instances; false in any other state. */
  boolean remove(ProcessDefinitionUUID uuid) throws ProcessNotFoundException;
}
