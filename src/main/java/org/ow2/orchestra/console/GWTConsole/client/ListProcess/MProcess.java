/*
 * Carries one deployed process to the client, filled once by the constructor and only read
 * afterwards. The id keys the process's tabs and service calls, and the state is shown as a string
 * rather than an enum.
 */
package org.ow2.orchestra.console.GWTConsole.client.ListProcess;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * A deployed process as the console shows it. The state is the engine's state lower-cased.
 */
public class MProcess implements IsSerializable {

	private String processId;
	private String processName;
	private String processNamespace;
	/**
	 * An int, so a process rebuilt by GWT RPC through the no-argument constructor starts at 0
	 * until the stream sets it.
	 */
	private int processVersion;
	private Date processDeploymentDate;
	private Date processUndeploymentDate;
	private String processState;

	/**
	 * Needed by GWT RPC to rebuild the object; the fields are left null, or 0 for the version,
	 * until the stream fills them.
	 */
	public MProcess() {
	}

	public MProcess(String processId, String processName, String processNamespace, int processVersion,
			Date processDeploymentDate, Date processUndeploymentDate, String processState) {
		this.processId = processId;
		this.processName = processName;
		this.processNamespace = processNamespace;
		this.processVersion = processVersion;
		this.processDeploymentDate = processDeploymentDate;
		this.processUndeploymentDate = processUndeploymentDate;
		this.processState = processState;
	}

	public String getProcessId() {
		return processId;
	}

	public String getProcessName() {
		return processName;
	}

	public String getProcessNamespace() {
		return processNamespace;
	}

	public int getProcessVersion() {
		return processVersion;
	}

	public Date getProcessDeploymentDate() {
		return processDeploymentDate;
	}

	public Date getProcessUndeploymentDate() {
		return processUndeploymentDate;
	}

	public String getProcessState() {
		return processState;
	}
}
