/*
 * Lists deployed processes in a cell table: all of them when no processId is given, otherwise only
 * the one process. Data flows from the management service into a ListDataProvider whose list is
 * also the sort target, just as in the other cell tables. A last "Actions" column packs seven icon
 * cells. Each icon decides from the process state string ("active", "retired" or "undeployed")
 * whether it is enabled. State-changing actions call the service and fire ViewRefreshEvent on
 * success. The other actions open new panels in the shared tab layout. refresh picks getProcesses
 * or getProcess depending on whether processId is null.
 */
package org.ow2.orchestra.console.GWTConsole.client.ListProcess;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.IdentityColumn;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.view.client.ListDataProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.common.gwt.utils.client.ui.popup.Popup;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsoleCellTable;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ImageActionCell;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.LabelCell;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.NullableDateCell;
import org.ow2.orchestra.console.GWTConsole.client.ConsoleEventBus;
import org.ow2.orchestra.console.GWTConsole.client.Event.RefreshDoneEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.SuspendTimerEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.ViewRefreshEvent;
import org.ow2.orchestra.console.GWTConsole.client.ListInstance.PListInstance;
import org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity.PListProcessActivity;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServices;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServicesAsync;
import org.ow2.orchestra.console.GWTConsole.client.Resources.ImageResources;
import org.ow2.orchestra.console.GWTConsole.client.Tab.PTab;
import org.ow2.orchestra.console.GWTConsole.client.TabLayoutPanel.PTabLayoutPanel;
import org.ow2.orchestra.console.GWTConsole.client.simulation.PProcessSimulation;

public class PListProcessCellTable {

	/**
	 * Service proxy through which refresh and every state-changing action make their calls.
	 */
	protected OrchestraManagementServicesAsync orchestramanagement = GWT
			.create(OrchestraManagementServices.class);
	/**
	 * The sort handler, the table and refresh all share this provider's list.
	 */
	private final ListDataProvider<MProcess> dataProvider = new ListDataProvider<MProcess>();

	private final PTabLayoutPanel tabLayoutPanel;

	/**
	 * Null means the table shows all processes; otherwise refresh fetches only this process.
	 */
	private final String processId;

	private final String debugPrefix;

	/**
	 * Shows every process, because it passes a null processId to the main constructor.
	 */
	public PListProcessCellTable(final PTabLayoutPanel ptabLayoutPanel,
			ConsoleCellTable<MProcess> table, final String debugPrefix) {
		this(null, ptabLayoutPanel, table, debugPrefix);
	}

	/**
	 * Same wiring order as the instance-activity table: debug id, then sort handler, columns,
	 * display binding and finally the first asynchronous load.
	 */
	public PListProcessCellTable(String processId,
			final PTabLayoutPanel ptabLayoutPanel,
			ConsoleCellTable<MProcess> table, final String debugPrefix) {
		this.processId = processId;
		this.tabLayoutPanel = ptabLayoutPanel;
		this.debugPrefix = debugPrefix;
		table.ensureDebugId(debugPrefix);

		// Add a ColumnSortEvent.ListHandler to connect sorting to the
		// java.util.List.
		ColumnSortEvent.ListHandler<MProcess> columnSortHandler = new ColumnSortEvent.ListHandler<MProcess>(
				dataProvider.getList());
		// Sorting acts on the provider's own list, which refresh later clears and refills.
		table.addColumnSortHandler(columnSortHandler);

		// Add columns
		setColumns(table, columnSortHandler);

		// Attaching before refresh means the rows show as soon as a callback fills the list.
		this.dataProvider.addDataDisplay(table);

		refresh();
	}

	/**
	 * Builds seven sortable data columns, then one unsortable action column. The order of the add
	 * calls here is the column order on screen.
	 */
	private void setColumns(ConsoleCellTable<MProcess> table,
			ColumnSortEvent.ListHandler<MProcess> columnSortHandler) {

		// UUID
		Column<MProcess, String> uuidColumn = new Column<MProcess, String>(
				new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MProcess mprocess) {
				return mprocess.getProcessId();
			}
		};
		table.addSortedColumn(columnSortHandler, uuidColumn, "UUID");

		// NAME
		Column<MProcess, String> nameColumn = new Column<MProcess, String>(
				new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MProcess mprocess) {
				return mprocess.getProcessName();
			}
		};
		table.addSortedColumn(columnSortHandler, nameColumn, "Name");

		// Namespace
		Column<MProcess, String> namespaceColumn = new Column<MProcess, String>(
				new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MProcess mprocess) {
				return mprocess.getProcessNamespace();
			}
		};
		table.addSortedColumn(columnSortHandler, namespaceColumn, "Namespace");

		// Version
		Column<MProcess, String> versionColumn = new Column<MProcess, String>(
				new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MProcess mprocess) {
				// The version number is turned into a String so it can use the same LabelCell as
				// the text columns.
				return Integer.toString(mprocess.getProcessVersion());
			}
		};
		table.addSortedColumn(columnSortHandler, versionColumn, "Version");

		// Deployment Date
		Column<MProcess, Date> deployDateColumn = new Column<MProcess, Date>(
				new NullableDateCell(debugPrefix)) {
			@Override
			public Date getValue(MProcess mprocess) {
				return mprocess.getProcessDeploymentDate();
			}
		};
		table.addSortedColumn(columnSortHandler, deployDateColumn,
				"Deployment Date");

		// Undeployment Date
		Column<MProcess, Date> undeployDateColumn = new Column<MProcess, Date>(
				new NullableDateCell(debugPrefix)) {
			@Override
			public Date getValue(MProcess mprocess) {
				return mprocess.getProcessUndeploymentDate();
			}
		};
		table.addSortedColumn(columnSortHandler, undeployDateColumn,
				"Undeployment Date");

		// Process State
		Column<MProcess, String> stateColumn = new Column<MProcess, String>(
				new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MProcess mprocess) {
				return mprocess.getProcessState();
			}
		};
		table.addSortedColumn(columnSortHandler, stateColumn, "State");

		// Action columns

		List<HasCell<MProcess, ?>> actionList = new ArrayList<HasCell<MProcess, ?>>();
		actionList.add(new IdentityColumn<MProcess>(getListInstancesActionCell()));
		actionList.add(new IdentityColumn<MProcess>(getProcessDetailsActionCell()));
		actionList.add(new IdentityColumn<MProcess>(getProcessSimuActionCell()));
		actionList.add(new IdentityColumn<MProcess>(getRetireActionCell()));
		actionList.add(new IdentityColumn<MProcess>(getActivateActionCell()));
		actionList.add(new IdentityColumn<MProcess>(getUndeployActionCell()));
		actionList.add(new IdentityColumn<MProcess>(getRemoveActionCell()));

		// CompositeCell renders all seven cells in one table cell. Each IdentityColumn hands the
		// whole MProcess to its cell, so isActive and execute see the full row.
		CompositeCell<MProcess> actionCells = new CompositeCell<MProcess>(
				actionList);
		Column<MProcess, MProcess> actionsColumn = new IdentityColumn<MProcess>(
				actionCells);
		// The column holds icons, not a comparable value, so it is kept out of sorting and added
		// with plain addColumn.
		actionsColumn.setSortable(false);
		table.addColumn(actionsColumn, "Actions");

	}

	/**
	 * Remove is enabled only for processes in state "undeployed", so a process must be undeployed
	 * before it can be removed.
	 */
	private Cell<MProcess> getRemoveActionCell() {
		Cell<MProcess> removeAction = new ImageActionCell<MProcess>(
				ImageResources.INSTANCE.deleteIcon(),
				ImageResources.INSTANCE.deleteIconDisabled(), "remove",
				this.debugPrefix + "-remove") {
			@Override
			public void execute(MProcess object) {
				// execute checks isActive again, so a click on a disabled icon does nothing.
				if (isActive(object)) {
					// Copied into a final local so the anonymous callback can use it after the row
					// object changes.
					final String processId = object.getProcessId();
					orchestramanagement.removeProcess(processId,
							new AsyncCallback<Void>() {
								public void onSuccess(Void result) {
									// Closes any open instance-list and activity-list tabs for the
									// removed process before telling views to refresh.
									tabLayoutPanel.removeTab(processId, PTab.Type.LIST_INSTANCE);
									tabLayoutPanel.removeTab(processId, PTab.Type.LIST_PROCESS_ACTIVITY);
									ConsoleEventBus.getEventBus().fireEvent(
											new ViewRefreshEvent(processId, PTab.Type.LIST_PROCESS_ACTIVITY, true));
								}

								public void onFailure(Throwable caught) {
									GWT.log("PListProcess - undeployProcess: on Failure : "
											+ caught.getMessage());

									if (caught instanceof OrchestraGwtException)
										Popup.show((OrchestraGwtException) caught);
									else
										Popup.showError(
												"Fail while removing process !",
												caught.getMessage());
								}
							});
				}
			}

			@Override
			public boolean isActive(MProcess value) {
				// Example: a row whose state is "undeployed" gets an enabled delete icon; rows in
				// "active" or "retired" get the disabled image.
				return value.getProcessState().equals("undeployed");
			}
		};
		return removeAction;
	}

	/**
	 * Undeploy is the counterpart of remove: it is enabled for every state except "undeployed".
	 */
	private Cell<MProcess> getUndeployActionCell() {
		Cell<MProcess> undeployAction = new ImageActionCell<MProcess>(
				ImageResources.INSTANCE.undeployIcon(),
				ImageResources.INSTANCE.undeployIconDisabled(), "undeploy",
				this.debugPrefix + "-undeploy") {
			@Override
			public void execute(MProcess object) {
				if (isActive(object)) {
					final String processId = object.getProcessId();
					orchestramanagement.undeployFromOrchestra(processId,
							new AsyncCallback<Void>() {
								public void onSuccess(Void result) {
									// On success only a ViewRefreshEvent is fired; the table rows
									// are not changed here and keep their old state until a
									// refresh.
									ConsoleEventBus.getEventBus().fireEvent(
											new ViewRefreshEvent(processId, PTab.Type.LIST_PROCESS_ACTIVITY, true));
								}

								public void onFailure(Throwable caught) {
									GWT.log("PListProcess - undeployProcess: on Failure : "
											+ caught.getMessage());

									if (caught instanceof OrchestraGwtException)
										Popup.show((OrchestraGwtException) caught);
									else
										Popup.showError(
												"Fail while undeploy file !",
												caught.getMessage());
								}
							});
				}
			}

			@Override
			public boolean isActive(MProcess value) {
				return !value.getProcessState().equals("undeployed");
			}
		};
		return undeployAction;
	}

	/**
	 * Resume is enabled only for "retired" processes and calls activateProcess. With retire, it
	 * lets the user switch a process between "active" and "retired".
	 */
	private Cell<MProcess> getActivateActionCell() {
		Cell<MProcess> activateAction = new ImageActionCell<MProcess>(
				ImageResources.INSTANCE.resume(),
				ImageResources.INSTANCE.resumeDisabled(), "resume",
				this.debugPrefix + "-resume") {
			@Override
			public void execute(MProcess object) {
				if (isActive(object)) {
					final String processId = object.getProcessId();
					orchestramanagement.activateProcess(processId,
							new AsyncCallback<Void>() {
						public void onSuccess(Void result) {
							ConsoleEventBus.getEventBus().fireEvent(
									new ViewRefreshEvent(processId, PTab.Type.LIST_PROCESS_ACTIVITY, true));
						}

						public void onFailure(Throwable caught) {
							GWT.log("PListProcess - activateProcess: on Failure : "
									+ caught.getMessage());

							if (caught instanceof OrchestraGwtException)
								Popup.show((OrchestraGwtException) caught);
							else
								Popup.showError(
										"Fail while activating process !",
										caught.getMessage());
						}
					});
				}
			}

			// Example: a row in state "retired" has resume, undeploy and simulation enabled, while
			// retire and remove are disabled.
			@Override
			public boolean isActive(MProcess value) {
				return value.getProcessState().equals("retired");
			}
		};
		return activateAction;
	}

	/**
	 * Retire is enabled only when the state is exactly "active"; the string comparison is
	 * case-sensitive.
	 */
	private Cell<MProcess> getRetireActionCell() {
		Cell<MProcess> retireAction = new ImageActionCell<MProcess>(
				ImageResources.INSTANCE.suspend(),
				ImageResources.INSTANCE.suspendDisabled(), "suspend",
				this.debugPrefix + "-suspend") {
			@Override
			public void execute(MProcess object) {
				if (isActive(object)) {
					orchestramanagement.retireProcess(object.getProcessId(),
							new AsyncCallback<Void>() {
								public void onSuccess(Void result) {
									ConsoleEventBus.getEventBus().fireEvent(
											new ViewRefreshEvent(object.getProcessId(), PTab.Type.LIST_PROCESS_ACTIVITY, true));
								}

								public void onFailure(Throwable caught) {
									GWT.log("PListProcess - retireProcess: on Failure : "
											+ caught.getMessage());

									if (caught instanceof OrchestraGwtException)
										Popup.show((OrchestraGwtException) caught);
									else
										Popup.showError(
												"Fail while retiring process !",
												caught.getMessage());
								}
							});
				}
			}

			@Override
			public boolean isActive(MProcess value) {
				return value.getProcessState().equals("active");
			}
		};
		return retireAction;
	}

	/**
	 * Opens the process-activity view for the row. isActive always returns true, so it works in
	 * every state.
	 */
	private Cell<MProcess> getProcessDetailsActionCell() {
		Cell<MProcess> processDetailsAction = new ImageActionCell<MProcess>(
				ImageResources.INSTANCE.activities(),
				ImageResources.INSTANCE.activitiesDisabled(), "activities",
				this.debugPrefix + "-activities") {
			@Override
			public void execute(MProcess object) {
				// Creating the PListProcessActivity is the whole action; nothing here keeps the
				// object that is created.
				new PListProcessActivity(tabLayoutPanel, object.getProcessId(),
						object.getProcessName());
			}

			@Override
			public boolean isActive(MProcess value) {
				return true;
			}
		};
		return processDetailsAction;
	}

	/**
	 * Simulation is offered for any state except "undeployed", and execute checks this again
	 * before opening the panel.
	 */
	private Cell<MProcess> getProcessSimuActionCell() {
		Cell<MProcess> processSimuAction = new ImageActionCell<MProcess>(
				ImageResources.INSTANCE.simulation(),
				ImageResources.INSTANCE.simulationDisabled(), "simulation",
				this.debugPrefix + "-simulation") {
			@Override
			public void execute(MProcess object) {
				if (isActive(object)) {
					new PProcessSimulation(tabLayoutPanel, object.getProcessId(),
							object.getProcessName());
				}
			}

			@Override
			public boolean isActive(MProcess value) {
				return !value.getProcessState().equals("undeployed");
			}
		};
		return processSimuAction;
	}

	/**
	 * Opens the instance list for the row in every state, including undeployed processes.
	 */
	private Cell<MProcess> getListInstancesActionCell() {
		Cell<MProcess> listInstancesAction = new ImageActionCell<MProcess>(
				ImageResources.INSTANCE.instancesIcon(),
				ImageResources.INSTANCE.instancesIconDisabled(), "instances",
				this.debugPrefix + "-instances") {
			@Override
			public void execute(MProcess object) {
				new PListInstance(tabLayoutPanel, object.getProcessId(),
						object.getProcessName());
			}

			@Override
			public boolean isActive(MProcess value) {
				return true;
			}
		};
		return listInstancesAction;
	}

	/**
	 * Replaces the table contents with fresh server data. Both branches fire RefreshDoneEvent on
	 * success; on failure they log, fire SuspendTimerEvent(true) and show a popup.
	 */
	public void refresh() {
		// A null processId here means the no-id constructor was used.
		if (processId == null) {
			orchestramanagement.getProcesses(new AsyncCallback<List<MProcess>>() {
				@Override
				public void onSuccess(List<MProcess> result) {
					// Clear and then addAll keeps the sort handler bound to the same list object.
					dataProvider.getList().clear();
					dataProvider.getList().addAll(result);
					ConsoleEventBus.getEventBus().fireEvent(new RefreshDoneEvent());
				}

				@Override
				public void onFailure(Throwable caught) {
					GWT.log("ProcessCellTable - refreshCurrentList: onFailure : "
							+ caught.getMessage());
					ConsoleEventBus.getEventBus().fireEvent(new SuspendTimerEvent(true));
					if (caught instanceof OrchestraGwtException)
						Popup.show((OrchestraGwtException) caught);
					else
						Popup.showError("Unable to access to Orchestra !",
								caught.getMessage());
				}
			});
		} else {
			orchestramanagement.getProcess(processId, new AsyncCallback<MProcess>() {
				@Override
				public void onSuccess(MProcess result) {
					dataProvider.getList().clear();
					// In single-process mode the list always ends up with exactly one entry, the
					// returned process.
					dataProvider.getList().add(result);
					ConsoleEventBus.getEventBus().fireEvent(new RefreshDoneEvent());
				}

				@Override
				public void onFailure(Throwable caught) {
					GWT.log("ProcessCellTable - refreshCurrentList: onFailure : "
							+ caught.getMessage());
					// Unlike the instance-activity table, this failure path runs without checking
					// whether a tab is still open.
					ConsoleEventBus.getEventBus().fireEvent(new SuspendTimerEvent(true));
					if (caught instanceof OrchestraGwtException)
						Popup.show((OrchestraGwtException) caught);
					else
						Popup.showError("Unable to access to Orchestra !",
								caught.getMessage());
				}
			});
		}
	}
}
