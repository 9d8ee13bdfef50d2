/*
 * Carries one activity instance of a process instance between the server and the GWT client: the
 * constructor fills every field and the getters only read them back. The same type also feeds the
 * diagram colouring. The simulation builds instances with both ids set to the activity definition
 * id, a state of "RUNNING" or "FINISHED", and both dates null.
 */
package org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * An activity instance of a process instance, with the id of its activity definition.
 */
public class MInstanceActivity implements IsSerializable {

	/**
	 * Kept in the object but not exposed through any getter.
	 */
	private String instanceActivityId;
	private String instanceActivityDefId;
	private String instanceActivityName;
	private String instanceActivityType;
	private String instanceActivityState;
	private Date instanceActivityBeginDate;
	private Date instanceActivityEndDate;

	/**
	 * The no-argument constructor lets GWT RPC rebuild the object; with it every field is left
	 * null.
	 */
	public MInstanceActivity() {
	}

	/**
	 * The fields are not final, so GWT RPC can fill them when it rebuilds the object; a final
	 * field would not be transferred.
	 */
	public MInstanceActivity(String instanceActivityId, String instanceActivityDefId, String instanceActivityName,
			String instanceActivityType, String instanceActivityState, Date instanceActivityBeginDate,
			Date instanceActivityEndDate) {
		this.instanceActivityId = instanceActivityId;
		this.instanceActivityDefId = instanceActivityDefId;
		this.instanceActivityName = instanceActivityName;
		this.instanceActivityType = instanceActivityType;
		this.instanceActivityState = instanceActivityState;
		this.instanceActivityBeginDate = instanceActivityBeginDate;
		this.instanceActivityEndDate = instanceActivityEndDate;
	}

	public String getInstanceActivityDefId() {
		return instanceActivityDefId;
	}

	public String getInstanceActivityName() {
		return instanceActivityName;
	}

	public String getInstanceActivityType() {
		return instanceActivityType;
	}

	public String getInstanceActivityState() {
		return instanceActivityState;
	}

	public Date getInstanceActivityBeginDate() {
		return instanceActivityBeginDate;
	}

	public Date getInstanceActivityEndDate() {
		return instanceActivityEndDate;
	}
}
