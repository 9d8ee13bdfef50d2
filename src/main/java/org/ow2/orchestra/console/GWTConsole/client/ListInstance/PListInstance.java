package org.ow2.orchestra.console.GWTConsole.client.ListInstance;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.ColumnSortList;
import com.google.gwt.user.cellview.client.IdentityColumn;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.view.client.AsyncDataProvider;
import com.google.gwt.view.client.HasData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.common.gwt.utils.client.ui.popup.Popup;
import org.ow2.orchestra.console.GWTConsole.client.Commons.PresenterIF;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsoleCellTable;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ImageActionCell;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.LabelCell;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.NullableDateCell;
import org.ow2.orchestra.console.GWTConsole.client.ConsoleEventBus;
import org.ow2.orchestra.console.GWTConsole.client.Event.RefreshDoneEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.SuspendTimerEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.ViewRefreshEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.ViewRefreshHandler;
import org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity.PListInstanceActivity;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServices;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServicesAsync;
import org.ow2.orchestra.console.GWTConsole.client.Resources.ImageResources;
import org.ow2.orchestra.console.GWTConsole.client.Tab.PTab;
import org.ow2.orchestra.console.GWTConsole.client.TabLayoutPanel.PTabLayoutPanel;

/**
 * Presenter of the instance list tab of one process. The instances are loaded page by page from
 * the server, which also sorts them, with an Actions column of icons enabled from the instance
 * state string.
 */
public class PListInstance extends PresenterIF {

	protected OrchestraManagementServicesAsync orchestramanagement = GWT
			.create(OrchestraManagementServices.class);

	/**
	 * Asks the server for the page the table shows whenever its range or sort changes.
	 */
	private final AsyncDataProvider<MInstance> dataProvider = new AsyncDataProvider<MInstance>() {
		@Override
		protected void onRangeChanged(HasData<MInstance> display) {
			refresh();
		}
	};

	private VListInstance view;

	private final PTabLayoutPanel tabLayoutPanel;

	/**
	 * The process whose instances are listed, also the key of the tab.
	 */
	private final String processId;

	private final String debugPrefix;

	/**
	 * The handler registration for the view refresh event. Useful when destroying this presenter.
	 */
	private HandlerRegistration handlerRegistration;

	/**
	 * Opens, or selects when already open, the instance list tab of a process.
	 */
	public PListInstance(PTabLayoutPanel pTabLayoutPanel, String processId, String processName) {
		this.tabLayoutPanel = pTabLayoutPanel;
		this.processId = processId;
		this.debugPrefix = "instanceCellTable-" + processId;

		VListInstance vListInstance = new VListInstance();
		bindingView(vListInstance);
		setDebugID();

		ConsoleCellTable<MInstance> table = view.getInstanceCellTable();
		view.getPager().setDisplay(table);
		// A click on a sortable header only changes the table's sort list and asks for the
		// current range again, so the sorting itself is done by the server.
		table.addColumnSortHandler(new ColumnSortEvent.AsyncHandler(table));
		setColumns(table);

		// Registered before addTab: when the tab is already open, addTab destroys this presenter,
		// which removes the handler again.
		addListeners();
		pTabLayoutPanel.addTab(processId, processName, PTab.Type.LIST_INSTANCE, vListInstance, this);

		// Loads the first page.
		dataProvider.addDataDisplay(table);
	}

	@Override
	protected void bindingView(Object view) {
		this.view = (VListInstance) view;
	}

	@Override
	protected void addListeners() {
		handlerRegistration = ConsoleEventBus.getEventBus().addHandler(ViewRefreshEvent.TYPE,
				new ViewRefreshHandler() {
					public void onRefresh(ViewRefreshEvent viewRefreshEvent) {
						if (processId.equals(viewRefreshEvent.getElementId())
								&& viewRefreshEvent.getElementType() == PTab.Type.LIST_INSTANCE) {
							refresh();
						}
					}
				});
	}

	@Override
	protected void setDebugID() {
		view.getInstanceCellTable().ensureDebugId(debugPrefix);
		view.getPager().ensureDebugId("instancePager-" + processId);
	}

	/**
	 * removes the handlers associated to a presenter
	 */
	@Override
	public void destroy() {
		if (handlerRegistration != null) {
			handlerRegistration.removeHandler();
		}
	}

	private void setColumns(ConsoleCellTable<MInstance> table) {

		// UUID
		Column<MInstance, String> uuidColumn = new Column<MInstance, String>(
				new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MInstance minstance) {
				return minstance.getInstanceId();
			}
		};
		table.addColumn(uuidColumn, "UUID");

		// Process name
		Column<MInstance, String> processNameColumn = new Column<MInstance, String>(
				new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MInstance minstance) {
				return minstance.getProcessName();
			}
		};
		table.addColumn(processNameColumn, "Process Name");

		// The data store name of a sortable column is the sort column name the server matches,
		// and it is also the header shown.

		// State
		Column<MInstance, String> stateColumn = new Column<MInstance, String>(
				new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MInstance minstance) {
				return minstance.getInstanceState();
			}
		};
		addServerSortedColumn(table, stateColumn, "State");

		// Start Date
		Column<MInstance, Date> startDateColumn = new Column<MInstance, Date>(
				new NullableDateCell(debugPrefix)) {
			@Override
			public Date getValue(MInstance minstance) {
				return minstance.getStartDate();
			}
		};
		addServerSortedColumn(table, startDateColumn, "Start Date");

		// Last Update Date
		Column<MInstance, Date> lastUpdateDateColumn = new Column<MInstance, Date>(
				new NullableDateCell(debugPrefix)) {
			@Override
			public Date getValue(MInstance minstance) {
				return minstance.getLastUpdateDate();
			}
		};
		addServerSortedColumn(table, lastUpdateDateColumn, "Last Update Date");

		// Action columns

		List<HasCell<MInstance, ?>> actionList = new ArrayList<HasCell<MInstance, ?>>();
		actionList.add(new IdentityColumn<MInstance>(getActivitiesActionCell()));
		actionList.add(new IdentityColumn<MInstance>(getSuspendActionCell()));
		actionList.add(new IdentityColumn<MInstance>(getResumeActionCell()));
		actionList.add(new IdentityColumn<MInstance>(getExitActionCell()));
		actionList.add(new IdentityColumn<MInstance>(getRemoveActionCell()));

		CompositeCell<MInstance> actionCells = new CompositeCell<MInstance>(actionList);
		Column<MInstance, MInstance> actionsColumn = new IdentityColumn<MInstance>(actionCells);
		actionsColumn.setSortable(false);
		table.addColumn(actionsColumn, "Actions");
	}

	private void addServerSortedColumn(ConsoleCellTable<MInstance> table, Column<MInstance, ?> column,
			String sortColumn) {
		column.setSortable(true);
		column.setDataStoreName(sortColumn);
		table.addColumn(column, sortColumn);
	}

	private Cell<MInstance> getActivitiesActionCell() {
		return new ImageActionCell<MInstance>(ImageResources.INSTANCE.activities(),
				ImageResources.INSTANCE.activitiesDisabled(), "activities",
				this.debugPrefix + "-activities") {
			@Override
			public void execute(MInstance object) {
				new PListInstanceActivity(tabLayoutPanel, object.getInstanceId());
			}

			@Override
			public boolean isActive(MInstance value) {
				// The activity list is always available, whatever the state.
				return true;
			}
		};
	}

	private Cell<MInstance> getSuspendActionCell() {
		return new ImageActionCell<MInstance>(ImageResources.INSTANCE.suspend(),
				ImageResources.INSTANCE.suspendDisabled(), "suspend",
				this.debugPrefix + "-suspend") {
			@Override
			public void execute(MInstance object) {
				// The state is rechecked on click, so a disabled icon does nothing.
				if (isActive(object)) {
					orchestramanagement.suspendInstance(object.getInstanceId(),
							new InstanceActionCallback("Fail while suspending instance !"));
				}
			}

			@Override
			public boolean isActive(MInstance value) {
				return value.getInstanceState().equals("running");
			}
		};
	}

	private Cell<MInstance> getResumeActionCell() {
		return new ImageActionCell<MInstance>(ImageResources.INSTANCE.resume(),
				ImageResources.INSTANCE.resumeDisabled(), "resume",
				this.debugPrefix + "-resume") {
			@Override
			public void execute(MInstance object) {
				if (isActive(object)) {
					orchestramanagement.resumeInstance(object.getInstanceId(),
							new InstanceActionCallback("Fail while resuming instance !"));
				}
			}

			@Override
			public boolean isActive(MInstance value) {
				return value.getInstanceState().equals("suspended");
			}
		};
	}

	private Cell<MInstance> getExitActionCell() {
		return new ImageActionCell<MInstance>(ImageResources.INSTANCE.undeployIcon(),
				ImageResources.INSTANCE.undeployIconDisabled(), "exit",
				this.debugPrefix + "-exit") {
			@Override
			public void execute(MInstance object) {
				if (isActive(object)) {
					orchestramanagement.exitInstance(object.getInstanceId(),
							new InstanceActionCallback("Fail while exiting instance !"));
				}
			}

			@Override
			public boolean isActive(MInstance value) {
				return value.getInstanceState().equals("running")
						|| value.getInstanceState().equals("suspended");
			}
		};
	}

	private Cell<MInstance> getRemoveActionCell() {
		return new ImageActionCell<MInstance>(ImageResources.INSTANCE.deleteIcon(),
				ImageResources.INSTANCE.deleteIconDisabled(), "remove",
				this.debugPrefix + "-remove") {
			@Override
			public void execute(MInstance object) {
				if (isActive(object)) {
					final String instanceId = object.getInstanceId();
					orchestramanagement.removeInstance(instanceId,
							new InstanceActionCallback("Fail while removing instance !") {
								@Override
								public void onSuccess(Void result) {
									// The activities tab of a removed instance is closed, as
									// the process tabs are when a process is removed.
									tabLayoutPanel.removeTab(instanceId, PTab.Type.LIST_INSTANCE_ACTIVITY);
									super.onSuccess(result);
								}
							});
				}
			}

			@Override
			public boolean isActive(MInstance value) {
				return value.getInstanceState().equals("finished")
						|| value.getInstanceState().equals("exited");
			}
		};
	}

	/**
	 * Shows the change of an instance action by refreshing this tab, or reports its failure.
	 */
	private class InstanceActionCallback implements AsyncCallback<Void> {

		private final String errorTitle;

		InstanceActionCallback(String errorTitle) {
			this.errorTitle = errorTitle;
		}

		public void onSuccess(Void result) {
			ConsoleEventBus.getEventBus().fireEvent(
					new ViewRefreshEvent(processId, PTab.Type.LIST_INSTANCE, false));
		}

		public void onFailure(Throwable caught) {
			GWT.log("PListInstance - " + errorTitle + " : on Failure : " + caught.getMessage());
			ConsoleEventBus.getEventBus().fireEvent(new SuspendTimerEvent(true));
			if (caught instanceof OrchestraGwtException)
				Popup.show((OrchestraGwtException) caught);
			else
				Popup.showError(errorTitle, caught.getMessage());
		}
	}

	/**
	 * Loads the page the pager shows, sorted by the first column of the table's sort list, if any.
	 */
	public void refresh() {
		final int pageStart = view.getPager().getPageStart();
		String sortColumn = null;
		boolean isAscending = true;
		ColumnSortList sortList = view.getInstanceCellTable().getColumnSortList();
		if (sortList.size() > 0) {
			sortColumn = sortList.get(0).getColumn().getDataStoreName();
			isAscending = sortList.get(0).isAscending();
		}
		orchestramanagement.getInstances(pageStart, view.getPager().getPageSize(), sortColumn,
				isAscending, processId, null, new AsyncCallback<MInstancePage>() {
					@Override
					public void onSuccess(MInstancePage result) {
						dataProvider.updateRowCount(result.getTotalInstancesCount(), true);
						dataProvider.updateRowData(pageStart, result.getInstances());
						ConsoleEventBus.getEventBus().fireEvent(new RefreshDoneEvent());
					}

					@Override
					public void onFailure(Throwable caught) {
						GWT.log("PListInstance - refresh: onFailure : " + caught.getMessage());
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
