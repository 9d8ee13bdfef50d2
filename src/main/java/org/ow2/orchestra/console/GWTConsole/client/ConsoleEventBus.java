package org.ow2.orchestra.console.GWTConsole.client;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;

/**
 * The one event bus shared by every presenter of the console.
 */
public class ConsoleEventBus {

	private static final EventBus EVENT_BUS = new SimpleEventBus();

	public static EventBus getEventBus() {
		return EVENT_BUS;
	}
}
