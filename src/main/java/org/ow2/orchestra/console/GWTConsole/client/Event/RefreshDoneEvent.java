/*
 * Event with no data of its own; handlers added on the shared bus under TYPE receive
 * onRefreshDone. PListInstance fires one after each page it loads.
 */
package org.ow2.orchestra.console.GWTConsole.client.Event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by a presenter once it has regenerated its view.
 */
public class RefreshDoneEvent extends GwtEvent<RefreshDoneEvent.Handler> {

	public interface Handler extends EventHandler {
		void onRefreshDone(RefreshDoneEvent event);
	}

	/**
	 * A single Type instance, so adding handlers and firing both use this same key.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onRefreshDone(this);
	}
}
