/*
 * Builds the console's top-level screen when the module loads and drives its periodic refresh.
 * onModuleLoad attaches the tab panel, adds the process list tab at once and the Tasks tab after
 * an asynchronous check, then adds the suspend handler and starts the timer. The timer, the
 * process list listener and the suspend handler work only through the shared ConsoleEventBus, so
 * any presenter can stop or restart refreshing by firing an event. The tab panel is the state they
 * share: the timer reads its selected tab on every tick.
 */
package org.ow2.orchestra.console.GWTConsole.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.common.gwt.utils.client.ui.popup.Popup;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsoleCellTable;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsolePager;
import org.ow2.orchestra.console.GWTConsole.client.Event.SuspendTimerEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.ViewRefreshEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.ViewRefreshHandler;
import org.ow2.orchestra.console.GWTConsole.client.ListProcess.MProcess;
import org.ow2.orchestra.console.GWTConsole.client.ListProcess.PListProcessCellTable;
import org.ow2.orchestra.console.GWTConsole.client.Tab.PTab;
import org.ow2.orchestra.console.GWTConsole.client.TabLayoutPanel.PTabLayoutPanel;
import org.ow2.orchestra.console.GWTConsole.client.userTask.PListTasks;
import org.ow2.orchestra.console.GWTConsole.client.userTask.VListTasks;

/**
 * Entry point of the console: a tab panel holding the list of all processes and, when the engine
 * supports human tasks, the Tasks tab. Every REFRESH_PERIOD ms a ViewRefreshEvent is fired for the
 * selected tab, until a SuspendTimerEvent(true) suspends it.
 */
public class GWTConsole implements EntryPoint {

	/**
	 * Milliseconds between ticks, used both at startup and when a SuspendTimerEvent(false)
	 * restarts the timer.
	 */
	private static final int REFRESH_PERIOD = 5000;

	/**
	 * Key of the process list tab.
	 */
	private static final String PROCESSES_ID = "processes";

	/**
	 * Key of the Tasks tab.
	 */
	private static final String TASKS_ID = "tasks";

	/**
	 * RPC proxy; here it serves only the isTaskSupported check.
	 */
	private final OrchestraManagementServicesAsync orchestramanagement = GWT
			.create(OrchestraManagementServices.class);

	private final PTabLayoutPanel tabLayoutPanel = new PTabLayoutPanel();

	private final Timer refreshTimer = new Timer() {
		@Override
		public void run() {
			// Only the selected tab is asked to reload; refreshProcessList is false, so the
			// process list reloads on a tick only while its own tab is selected.
			PTab selectedTab = tabLayoutPanel.getSelectedTab();
			if (selectedTab != null) {
				ConsoleEventBus.getEventBus().fireEvent(
						new ViewRefreshEvent(selectedTab.getElementId(), selectedTab.getType(), false));
			}
		}
	};

	public void onModuleLoad() {
		RootLayoutPanel.get().add(tabLayoutPanel);

		addProcessesTab();
		addTasksTab();

		// scheduleRepeating cancels any earlier schedule first, so a restart while the timer
		// already runs does not stack a second timer.
		ConsoleEventBus.getEventBus().addHandler(SuspendTimerEvent.TYPE, new SuspendTimerEvent.Handler() {
			public void onSuspendTimer(SuspendTimerEvent event) {
				if (event.isSuspend()) {
					refreshTimer.cancel();
				} else {
					refreshTimer.scheduleRepeating(REFRESH_PERIOD);
				}
			}
		});
		// The first tick comes REFRESH_PERIOD ms, 5000, after load.
		refreshTimer.scheduleRepeating(REFRESH_PERIOD);
	}

	/**
	 * The list of all processes. It refreshes on a ViewRefreshEvent aimed at its tab and on every
	 * one that asks for the process list.
	 */
	private void addProcessesTab() {
		ConsoleCellTable<MProcess> table = new ConsoleCellTable<MProcess>();
		table.setWidth("100%");
		ConsolePager pager = new ConsolePager();
		pager.setDisplay(table);
		pager.ensureDebugId("processCellTablePager");
		VerticalPanel panel = new VerticalPanel();
		panel.setWidth("100%");
		panel.add(table);
		panel.add(pager);

		final PListProcessCellTable processCellTable = new PListProcessCellTable(tabLayoutPanel, table,
				"processCellTable");
		ConsoleEventBus.getEventBus().addHandler(ViewRefreshEvent.TYPE, new ViewRefreshHandler() {
			public void onRefresh(ViewRefreshEvent viewRefreshEvent) {
				// Any event with refreshProcessList set reloads this list whatever its target; for
				// example (processId, LIST_INSTANCE, true) refreshes both that instance tab and
				// this one.
				if (viewRefreshEvent.isRefreshProcessList()
						|| (PROCESSES_ID.equals(viewRefreshEvent.getElementId())
								&& viewRefreshEvent.getElementType() == PTab.Type.LIST_PROCESS)) {
					processCellTable.refresh();
				}
			}
		});
		tabLayoutPanel.addTab(PROCESSES_ID, "Processes", PTab.Type.LIST_PROCESS, new ScrollPanel(panel), null,
				false);
	}

	/**
	 * The Tasks tab, added only when the engine supports human tasks.
	 */
	private void addTasksTab() {
		// The answer arrives after onModuleLoad has returned, so the Tasks tab can be added while
		// the timer is already running.
		orchestramanagement.isTaskSupported(new AsyncCallback<Boolean>() {
			public void onSuccess(Boolean supported) {
				// A null answer counts as unsupported, like false.
				if (Boolean.TRUE.equals(supported)) {
					VListTasks view = new VListTasks();
					new PListTasks(view);
					tabLayoutPanel.addTab(TASKS_ID, "Tasks", PTab.Type.LIST_TASKS, view, null, false);
				}
			}

			public void onFailure(Throwable caught) {
				GWT.log("GWTConsole - isTaskSupported: onFailure : " + caught.getMessage());
				// The refresh is suspended before the popup, and nothing in this class restarts
				// it.
				ConsoleEventBus.getEventBus().fireEvent(new SuspendTimerEvent(true));
				if (caught instanceof OrchestraGwtException)
					Popup.show((OrchestraGwtException) caught);
				else
					Popup.showError("Unable to reach the engine !", caught.getMessage());
			}
		});
	}
}
