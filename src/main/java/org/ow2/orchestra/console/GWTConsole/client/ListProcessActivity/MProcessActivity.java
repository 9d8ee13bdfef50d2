/*
 * Describes one activity of a process definition, and a list of these is the whole process tree.
 * Children are referred to by activity id, not by object. A reader must therefore index the list
 * by getProcessActivityId to walk it, as the simulation does: it starts from the one activity
 * whose type is "PROCESS".
 */
package org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * An activity definition of a process: its children, its links and its sub activities are given
 * by activity ids and link names.
 */
public class MProcessActivity implements IsSerializable {

	private String processActivityId;
	private String processActivityName;
	private String processActivityType;
	private String documentation;
	/**
	 * May be null. The simulation checks for null before descending, and it turns children
	 * P:[A,B], A:[C] into the depth-first walk P, A, C, B.
	 */
	private List<String> childrenActivities;
	private List<String> sourceLinks;
	private List<String> targetLinks;
	/**
	 * Each entry pairs a handler or branch type with one child activity id, separate from the
	 * plain children list.
	 */
	private List<MProcessSubActivity> subActivities;

	/**
	 * Required by GWT RPC; all lists stay null until the stream fills them.
	 */
	public MProcessActivity() {
	}

	public MProcessActivity(String processActivityId, String processActivityName, String processActivityType,
			String documentation, List<String> childrenActivities, List<String> sourceLinks, List<String> targetLinks,
			List<MProcessSubActivity> subActivities) {
		this.processActivityId = processActivityId;
		this.processActivityName = processActivityName;
		this.processActivityType = processActivityType;
		this.documentation = documentation;
		this.childrenActivities = childrenActivities;
		this.sourceLinks = sourceLinks;
		this.targetLinks = targetLinks;
		this.subActivities = subActivities;
	}

	public String getProcessActivityId() {
		return processActivityId;
	}

	public String getProcessActivityName() {
		return processActivityName;
	}

	public String getProcessActivityType() {
		return processActivityType;
	}

	public String getDocumentation() {
		return documentation;
	}

	public List<String> getChildrenActivities() {
		return childrenActivities;
	}

	public List<String> getSourceLinks() {
		return sourceLinks;
	}

	public List<String> getTargetLinks() {
		return targetLinks;
	}

	public List<MProcessSubActivity> getSubActivities() {
		return subActivities;
	}
}
