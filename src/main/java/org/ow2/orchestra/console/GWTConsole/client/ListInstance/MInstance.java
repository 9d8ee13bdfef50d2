/*
 * Value object that the server fills and the instance table reads. The full constructor sets every
 * field and only getters are exposed; the no-argument constructor lets GWT RPC create it when
 * deserializing.
 */
package org.ow2.orchestra.console.GWTConsole.client.ListInstance;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * A process instance as the console shows it. The state is the engine's state lower-cased.
 */
public class MInstance implements IsSerializable {

	private String instanceId;
	private String processId;
	private String processName;
	/**
	 * Must not be null: PListInstance calls equals on it, comparing it with running, suspended,
	 * finished and exited to enable the action icons.
	 */
	private String instanceState;
	/**
	 * Either date may be null; NullableDateCell then shows an empty cell.
	 */
	private Date startDate;
	private Date lastUpdateDate;

	public MInstance() {
	}

	public MInstance(String instanceId, String processId, String processName, String instanceState,
			Date startDate, Date lastUpdateDate) {
		this.instanceId = instanceId;
		this.processId = processId;
		this.processName = processName;
		this.instanceState = instanceState;
		this.startDate = startDate;
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getProcessId() {
		return processId;
	}

	public String getProcessName() {
		return processName;
	}

	public String getInstanceState() {
		return instanceState;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}
}
