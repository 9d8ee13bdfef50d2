package org.ow2.orchestra.console.GWTConsole.client.simulation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.common.gwt.utils.client.ui.popup.Popup;
import org.ow2.orchestra.console.GWTConsole.client.Commons.PresenterIF;
import org.ow2.orchestra.console.GWTConsole.client.ConsoleEventBus;
import org.ow2.orchestra.console.GWTConsole.client.Event.SuspendTimerEvent;
import org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity.MInstanceActivity;
import org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity.MProcessActivity;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServices;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServicesAsync;
import org.ow2.orchestra.console.GWTConsole.client.Tab.PTab;
import org.ow2.orchestra.console.GWTConsole.client.TabLayoutPanel.PTabLayoutPanel;

/**
 * Presenter of the simulation tab of a process. The simulation runs in the client on the process
 * definition: each step walks one activity further, depth-first from the PROCESS activity through
 * the children, and colours the diagram as an instance at that point would be.
 */
public class PProcessSimulation extends PresenterIF {

	protected OrchestraManagementServicesAsync orchestramanagement = GWT
			.create(OrchestraManagementServices.class);

	private VProcessSimulation view;

	/**
	 * The simulated process, also the key of the tab.
	 */
	private final String processId;

	/**
	 * The activities in the order the steps reach them.
	 */
	private final List<MProcessActivity> walk = new ArrayList<MProcessActivity>();

	/**
	 * The steps done: 0 shows nothing reached, n (1 to walk size) shows the n-th activity running
	 * and the ones before it finished, walk size + 1 shows them all finished.
	 */
	private int steps = 0;

	/**
	 * Opens, or selects when already open, the simulation tab of a process.
	 */
	public PProcessSimulation(PTabLayoutPanel pTabLayoutPanel, String processId, String processName) {
		this.processId = processId;
		VProcessSimulation vProcessSimulation = new VProcessSimulation();
		bindingView(vProcessSimulation);
		setDebugID();
		addListeners();
		pTabLayoutPanel.addTab(processId, processName, PTab.Type.PROCESS_SIMULATION, vProcessSimulation, this);

		orchestramanagement.getProcessActivities(processId, new AsyncCallback<List<MProcessActivity>>() {
			public void onSuccess(List<MProcessActivity> mProcessActivityList) {
				Map<String, MProcessActivity> activities = new HashMap<String, MProcessActivity>();
				MProcessActivity process = null;
				for (MProcessActivity activity : mProcessActivityList) {
					activities.put(activity.getProcessActivityId(), activity);
					if (activity.getProcessActivityType().equals("PROCESS")) {
						process = activity;
					}
				}
				if (process != null) {
					addToWalk(process, activities);
				}
				view.getProcessCanvas().setData(mProcessActivityList);
			}

			public void onFailure(Throwable caught) {
				GWT.log("PProcessSimulation - getProcessActivities: onFailure : " + caught.getMessage());
				ConsoleEventBus.getEventBus().fireEvent(new SuspendTimerEvent(true));
				if (caught instanceof OrchestraGwtException)
					Popup.show((OrchestraGwtException) caught);
				else
					Popup.showError("Unable to access to Orchestra !", caught.getMessage());
			}
		});
	}

	private void addToWalk(MProcessActivity activity, Map<String, MProcessActivity> activities) {
		walk.add(activity);
		if (activity.getChildrenActivities() != null) {
			for (String childId : activity.getChildrenActivities()) {
				addToWalk(activities.get(childId), activities);
			}
		}
	}

	/**
	 * Colours the diagram for the steps done.
	 */
	private void showSteps() {
		List<MInstanceActivity> instanceActivities = new ArrayList<MInstanceActivity>();
		for (int i = 0; i < steps && i < walk.size(); i++) {
			MProcessActivity activity = walk.get(i);
			String state = i == steps - 1 ? "RUNNING" : "FINISHED";
			instanceActivities.add(new MInstanceActivity(activity.getProcessActivityId(), activity
					.getProcessActivityId(), activity.getProcessActivityName(), activity.getProcessActivityType(),
					state, null, null));
		}
		view.getProcessCanvas().setInstanceData(instanceActivities);
	}

	@Override
	protected void bindingView(Object view) {
		this.view = (VProcessSimulation) view;
	}

	@Override
	protected void addListeners() {
		view.getStepButton().addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (steps <= walk.size()) {
					steps++;
				}
				showSteps();
			}
		});
		view.getResetButton().addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				steps = 0;
				showSteps();
			}
		});
	}

	@Override
	protected void setDebugID() {
		view.getStepButton().ensureDebugId("simulationStep-" + processId);
		view.getResetButton().ensureDebugId("simulationReset-" + processId);
		view.getProcessCanvas().ensureDebugId("simulationCanvas-" + processId);
	}
}
