/*
 * Adds the description and the owners shown by the details panel to the table's task fields. Like
 * its parent it travels by GWT-RPC, so it keeps a no-argument constructor.
 */
package org.ow2.orchestra.console.GWTConsole.client.userTask;

import java.util.Date;
import java.util.List;

/**
 * A human task with what the details panel shows beside the table's columns.
 */
public class MTaskDetails extends MTask {

	private String description;
	private String actualOwner;
	/**
	 * The constructor stores the caller's list itself, not a copy, so later changes to that list
	 * show through the getter.
	 */
	private List<String> potentialOwners;

	public MTaskDetails() {
	}

	public MTaskDetails(String type, String taskId, String status, String name, String subject, Date createdDate,
			String description, String actualOwner, List<String> potentialOwners) {
		super(type, taskId, status, name, subject, createdDate);
		this.description = description;
		this.actualOwner = actualOwner;
		this.potentialOwners = potentialOwners;
	}

	public String getDescription() {
		return description;
	}

	public String getActualOwner() {
		return actualOwner;
	}

	public List<String> getPotentialOwners() {
		return potentialOwners;
	}
}
