/*
 * Stand-in for the process engine's job data (the engine can't be had): a job that failed, with
 * the activity instance and process instance it belongs to.
 */
package org.ow2.orchestra.facade.data.runtime;

import java.util.Date;

import org.ow2.orchestra.facade.uuid.ActivityInstanceUUID;
import org.ow2.orchestra.facade.uuid.ProcessInstanceUUID;

public class JobData {

  private final String jobType;

  private final long jobId;

  private final boolean suspended;

  private final Date dueDate;

  private final String exception;

  private final int retries;

  private final ActivityInstanceUUID activityInstanceUUID;

  private final ProcessInstanceUUID processInstanceUUID;

  public JobData(final String jobType, final long jobId, final boolean suspended, final Date dueDate,
      final String exception, final int retries, final ActivityInstanceUUID activityInstanceUUID,
      final ProcessInstanceUUID processInstanceUUID) {
    this.jobType = jobType;
    this.jobId = jobId;
    this.suspended = suspended;
    this.dueDate = dueDate;
    this.exception = exception;
    this.retries = retries;
    this.activityInstanceUUID = activityInstanceUUID;
    this.processInstanceUUID = processInstanceUUID;
  }

  public String getJobType() {
    return jobType;
  }

  public long getJobId() {
    return jobId;
  }

  public boolean isSuspended() {
    return suspended;
  }

  public Date getDueDate() {
    return dueDate;
  }

  public String getException() {
    return exception;
  }

  public int getRetries() {
    return retries;
  }

  public ActivityInstanceUUID getActivityInstanceUUID() {
    return activityInstanceUUID;
  }

  public ProcessInstanceUUID getProcessInstanceUUID() {
    return processInstanceUUID;
  }
}
