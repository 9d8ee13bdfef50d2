/*
 * Stand-in for the process engine's process instance (the engine can't be had): its uuid, its
 * process, its state, its start date and the list of its state changes.
 */
package org.ow2.orchestra.facade.runtime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ow2.orchestra.facade.uuid.ProcessDefinitionUUID;
import org.ow2.orchestra.facade.uuid.ProcessInstanceUUID;

public class ProcessInstance {

  private final ProcessInstanceUUID uuid;

  private final ProcessDefinitionUUID processDefinitionUUID;

  private final Date startedDate;

  private InstanceState state;

  private final List<ProcessInstanceStateUpdate> stateUpdates = new ArrayList<ProcessInstanceStateUpdate>();

  /**
   * A new instance, RUNNING since its start date (its first state update).
   */
  public ProcessInstance(final ProcessInstanceUUID uuid, final ProcessDefinitionUUID processDefinitionUUID,
      final Date startedDate) {
    this.uuid = uuid;
    this.processDefinitionUUID = processDefinitionUUID;
    this.startedDate = startedDate;
    this.state = InstanceState.RUNNING;
    stateUpdates.add(new ProcessInstanceStateUpdate(startedDate));
  }

  public ProcessInstanceUUID getUUID() {
    return uuid;
  }

  public ProcessInstanceUUID getProcessInstanceUUID() {
    return uuid;
  }

  public ProcessDefinitionUUID getProcessDefinitionUUID() {
    return processDefinitionUUID;
  }

  public Date getStartedDate() {
    return startedDate;
  }

  public InstanceState getState() {
    return state;
  }

  /**
   * Changes the state and appends a state update dated now.
   */
  public void setState(final InstanceState state) {
    this.state = state;
    stateUpdates.add(new ProcessInstanceStateUpdate(new Date()));
  }

  public List<ProcessInstanceStateUpdate> getProcessInstanceStateUpdate() {
    return stateUpdates;
  }
}
