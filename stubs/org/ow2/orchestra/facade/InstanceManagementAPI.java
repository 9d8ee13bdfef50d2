/*
 * Stand-in for the process engine's instance management API (the engine can't be had): act on
 * process instances, failed jobs and pending messages.
 */
package org.ow2.orchestra.facade;

import java.util.List;

import org.ow2.orchestra.facade.data.runtime.JobData;
import org.ow2.orchestra.facade.data.runtime.PendingMessageData;
import org.ow2.orchestra.facade.exception.InstanceNotFoundException;
import org.ow2.orchestra.facade.exception.JobNotFoundException;
import org.ow2.orchestra.facade.uuid.ProcessInstanceUUID;

public interface InstanceManagementAPI {

  /** RUNNING to SUSPENDED; IllegalStateException in any other state. */
  void suspend(ProcessInstanceUUID uuid) throws InstanceNotFoundException;

  /** SUSPENDED to RUNNING; IllegalStateException in any other state. */
  void resume(ProcessInstanceUUID uuid) throws InstanceNotFoundException;

  /** RUNNING or SUSPENDED to EXITED; IllegalStateException in any other state. */
  void exit(ProcessInstanceUUID uuid) throws InstanceNotFoundException;

  /** Removes the instance and all that belongs to it. */
  boolean remove(ProcessInstanceUUID uuid) throws InstanceNotFoundException;

  List<JobData> findJobsWithException();

  /** Runs the job with that id again, with those retries. */
  void retryJob(JobData job, int retries) throws JobNotFoundException;

  List<PendingMessageData> getPendingMessages();

  /** Removes the pending message with that id. */
  void removePendingMessage(PendingMessageData message);
}
