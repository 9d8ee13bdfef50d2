/*
 * Stand-in for the process engine's deployed process (the engine can't be had): its uuid, name,
 * namespace, version, deploy and undeploy dates and state.
 */
package org.ow2.orchestra.facade.def;

import java.util.Date;

import org.ow2.orchestra.facade.uuid.ProcessDefinitionUUID;

public class ProcessDefinition {

  private final ProcessDefinitionUUID uuid;

  private final String name;

  private final String nameSpace;

  private final int version;

  private final Date deployedDate = new Date();

  private Date undeployedDate;

  private ProcessState state = ProcessState.ACTIVE;

  /**
   * A process deployed now, ACTIVE.
   */
  public ProcessDefinition(final ProcessDefinitionUUID uuid, final String name, final String nameSpace,
      final int version) {
    this.uuid = uuid;
    this.name = name;
    this.nameSpace = nameSpace;
    this.version = version;
  }

  public ProcessDefinitionUUID getUUID() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public String getNameSpace() {
    return nameSpace;
  }

  public int getVersion() {
    return version;
  }

  public Date getDeployedDate() {
    return deployedDate;
  }

  public Date getUndeployedDate() {
    return undeployedDate;
  }

  public ProcessState getState() {
    return state;
  }

  /**
   * Changes the state; UNDEPLOYED also sets the undeploy date to now.
   */
  public void setState(final ProcessState state) {
    this.state = state;
    if (state == ProcessState.UNDEPLOYED) {
      undeployedDate = new Date();
    }
  }
}
