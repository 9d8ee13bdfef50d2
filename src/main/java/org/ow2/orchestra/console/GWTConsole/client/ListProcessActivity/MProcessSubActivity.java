package org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A branch or handler of an activity (ON_ALARM, ON_MESSAGE, ON_EVENT, FAULT_HANDLER,
 * COMPENSATION_HANDLER, TERMINATION_HANDLER) and the id of its activity.
 */
public class MProcessSubActivity implements IsSerializable {

	private String type;
	private String childActivity;

	public MProcessSubActivity() {
	}

	public MProcessSubActivity(String type, String childActivity) {
		this.type = type;
		this.childActivity = childActivity;
	}

	public String getType() {
		return type;
	}

	public String getChildActivity() {
		return childActivity;
	}
}
