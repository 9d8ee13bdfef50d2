package org.ow2.orchestra.console.GWTConsole.client.Event;

import com.google.gwt.event.shared.GwtEvent;

import org.ow2.orchestra.console.GWTConsole.client.Tab.PTab;

/**
 * Asks the tab keyed by (element id, type) to reload. When refreshProcessList is true, a process
 * just changed and the list of all processes reloads too.
 */
public class ViewRefreshEvent extends GwtEvent<ViewRefreshHandler> {

	public static final Type<ViewRefreshHandler> TYPE = new Type<ViewRefreshHandler>();

	private final String elementId;

	private final PTab.Type elementType;

	private final boolean refreshProcessList;

	public ViewRefreshEvent(String elementId, PTab.Type elementType, boolean refreshProcessList) {
		this.elementId = elementId;
		this.elementType = elementType;
		this.refreshProcessList = refreshProcessList;
	}

	public String getElementId() {
		return elementId;
	}

	public PTab.Type getElementType() {
		return elementType;
	}

	public boolean isRefreshProcessList() {
		return refreshProcessList;
	}

	@Override
	public Type<ViewRefreshHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ViewRefreshHandler handler) {
		handler.onRefresh(this);
	}
}
