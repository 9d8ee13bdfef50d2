/*
 * Carries one human task's table columns between server and client. Implementing IsSerializable
 * lets GWT-RPC send it, and its fields stay private and non-final so the deserializer can fill
 * them.
 */
package org.ow2.orchestra.console.GWTConsole.client.userTask;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * A human task as the task table shows it. The status is the service's upper-case value.
 */
public class MTask implements IsSerializable {

	private String type;
	private String taskId;
	private String status;
	private String name;
	private String subject;
	private Date createdDate;

	/**
	 * GWT-RPC needs this no-argument constructor to create the object before filling its fields.
	 */
	public MTask() {
	}

	/**
	 * Stores each argument as given, with no checks, so null values are kept.
	 */
	public MTask(String type, String taskId, String status, String name, String subject, Date createdDate) {
		this.type = type;
		this.taskId = taskId;
		this.status = status;
		this.name = name;
		this.subject = subject;
		this.createdDate = createdDate;
	}

	public String getType() {
		return type;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}

	public Date getCreatedDate() {
		return createdDate;
	}
}
