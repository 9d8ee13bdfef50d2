/*
 * Stand-in for the process engine's query API on process and activity instances (the engine
 * can't be had).
 */
package org.ow2.orchestra.facade;

import java.util.Set;

import org.ow2.orchestra.facade.criteria.Criteria;
import org.ow2.orchestra.facade.criteria.PagedResult;
import org.ow2.orchestra.facade.exception.ActivityInstanceNotFoundException;
import org.ow2.orchestra.facade.exception.InstanceNotFoundException;
import org.ow2.orchestra.facade.exception.ProcessNotFoundException;
import org.ow2.orchestra.facade.runtime.ActivityInstance;
import org.ow2.orchestra.facade.runtime.ProcessInstance;
import org.ow2.orchestra.facade.uuid.ActivityInstanceUUID;
import org.ow2.orchestra.facade.uuid.ProcessDefinitionUUID;
import org.ow2.orchestra.facade.uuid.ProcessInstanceUUID;

public interface QueryRuntimeAPI {

  Set<ProcessInstance> findProcessInstances();

  Set<ProcessInstance> findProcessInstances(ProcessDefinitionUUID uuid) throws ProcessNotFoundException;

  /** The page of instances that the criteria's restrictions, order and page select. */
  PagedResult<ProcessInstance> findProcessInstancesPage(Criteria<ProcessInstance> criteria);

  ProcessInstance getProcessInstance(ProcessInstanceUUID uuid) throws InstanceNotFoundException;

  ActivityInstance getActivityInstance(ActivityInstanceUUID uuid) throws ActivityInstanceNotFoundException;

  Set<ActivityInstance> findActivityInstances(ProcessInstanceUUID uuid) throws InstanceNotFoundException;
}
