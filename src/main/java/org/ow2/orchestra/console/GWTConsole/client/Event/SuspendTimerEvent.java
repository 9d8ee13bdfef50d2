package org.ow2.orchestra.console.GWTConsole.client.Event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Suspends (true) or restarts (false) the console's periodic refresh. It is fired before every
 * error popup.
 */
public class SuspendTimerEvent extends GwtEvent<SuspendTimerEvent.Handler> {

	public interface Handler extends EventHandler {
		void onSuspendTimer(SuspendTimerEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final boolean suspend;

	public SuspendTimerEvent(boolean suspend) {
		this.suspend = suspend;
	}

	public boolean isSuspend() {
		return suspend;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onSuspendTimer(this);
	}
}
