/*
 * Receives ViewRefreshEvent; the listeners shown check the event's element id and type themselves.
 */
package org.ow2.orchestra.console.GWTConsole.client.Event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler of ViewRefreshEvent.
 */
public interface ViewRefreshHandler extends EventHandler {

	void onRefresh(ViewRefreshEvent viewRefreshEvent);
}
