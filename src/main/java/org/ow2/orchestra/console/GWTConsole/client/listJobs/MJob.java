/*
 * Carries one failed engine job to the client, along with the uuids of the activity instance and
 * process instance it belongs to. It is filled once by the constructor and only read afterwards.
 * An MJob received from the list is sent back whole through retryJob.
 */
package org.ow2.orchestra.console.GWTConsole.client.listJobs;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * A job of the engine that failed with an exception, with the uuids of its activity instance and
 * process instance.
 */
public class MJob implements IsSerializable {

	private String jobType;
	/**
	 * A long, unlike the string uuids below, so it must not be mixed up with them.
	 */
	private long jobId;
	private boolean suspended;
	private Date dueDate;
	private String exception;
	/**
	 * The count as the engine reports it; nothing in this class changes it.
	 */
	private int retries;
	private String activityInstanceUUID;
	private String processInstanceUUID;

	/**
	 * For GWT RPC; the numbers start at 0 and the flag at false until the stream fills them.
	 */
	public MJob() {
	}

	public MJob(String jobType, long jobId, boolean suspended, Date dueDate, String exception, int retries,
			String activityInstanceUUID, String processInstanceUUID) {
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

	public String getActivityInstanceUUID() {
		return activityInstanceUUID;
	}

	public String getProcessInstanceUUID() {
		return processInstanceUUID;
	}
}
