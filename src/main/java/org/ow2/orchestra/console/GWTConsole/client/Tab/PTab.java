package org.ow2.orchestra.console.GWTConsole.client.Tab;

import com.google.gwt.user.client.ui.Widget;

import org.ow2.orchestra.console.GWTConsole.client.Commons.PresenterIF;

/**
 * One tab of the console: its key (element id and type), the view it shows and the presenter
 * that drives the view.
 */
public class PTab {

	/**
	 * The kinds of tab. A tab is keyed by its element id and its type.
	 */
	public enum Type {
		LIST_PROCESS, LIST_TASKS, LIST_INSTANCE, LIST_PROCESS_ACTIVITY, LIST_INSTANCE_ACTIVITY, PROCESS_SIMULATION
	}

	private final String elementId;

	private final Type type;

	private final Widget view;

	private final PresenterIF presenter;

	public PTab(String elementId, Type type, Widget view, PresenterIF presenter) {
		this.elementId = elementId;
		this.type = type;
		this.view = view;
		this.presenter = presenter;
	}

	public String getElementId() {
		return elementId;
	}

	public Type getType() {
		return type;
	}

	public Widget getView() {
		return view;
	}

	public PresenterIF getPresenter() {
		return presenter;
	}
}
