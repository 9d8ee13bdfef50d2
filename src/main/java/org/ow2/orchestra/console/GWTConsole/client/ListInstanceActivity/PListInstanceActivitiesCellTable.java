/*
 * Binds a cell table to the activities of one process instance, which it loads asynchronously from
 * the management service. The constructor first hooks a sort handler to the data provider's list,
 * then adds five columns, attaches the table to the provider and starts the first refresh. Each
 * refresh replaces the list contents, hands the same list to the process viewer panel and fires
 * RefreshDoneEvent. When the call fails, it reports the error only if the instance-activity tab
 * for this instance is still open.
 */
package org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.view.client.ListDataProvider;

import java.util.Date;
import java.util.List;

import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.common.gwt.utils.client.ui.popup.Popup;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsoleCellTable;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.LabelCell;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.NullableDateCell;
import org.ow2.orchestra.console.GWTConsole.client.ConsoleEventBus;
import org.ow2.orchestra.console.GWTConsole.client.Event.RefreshDoneEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.SuspendTimerEvent;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServices;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServicesAsync;
import org.ow2.orchestra.console.GWTConsole.client.ProcessDetails.PProcessViewerPanel;
import org.ow2.orchestra.console.GWTConsole.client.Tab.PTab;
import org.ow2.orchestra.console.GWTConsole.client.TabLayoutPanel.PTabLayoutPanel;

public class PListInstanceActivitiesCellTable {

	/**
	 * Service proxy created through GWT deferred binding; each refresh makes its request through
	 * it.
	 */
	protected OrchestraManagementServicesAsync orchestramanagement = GWT
			.create(OrchestraManagementServices.class);

	/**
	 * The sort handler and the table share this provider's list. refresh rewrites that list in
	 * place, so both stay bound to the same rows.
	 */
	private final ListDataProvider<MInstanceActivity> dataProvider = new ListDataProvider<MInstanceActivity>();

	private final PTabLayoutPanel tabLayoutPanel;

	private final String instanceId;

	private final String debugPrefix;

	private final PProcessViewerPanel pProcessViewerPanel;

	public PListInstanceActivitiesCellTable(final String instanceId,
			final PTabLayoutPanel ptabLayoutPanel,
			ConsoleCellTable<MInstanceActivity> table, final String debugPrefix,
			PProcessViewerPanel processViewHandler) {
		this.instanceId = instanceId;
		this.tabLayoutPanel = ptabLayoutPanel;
		this.debugPrefix = debugPrefix;
		this.pProcessViewerPanel = processViewHandler;
		// Every cell created in setColumns gets the same debugPrefix, so debug ids across the
		// table share this prefix.
		table.ensureDebugId(debugPrefix);

		// Add a ColumnSortEvent.ListHandler to connect sorting to the
		// java.util.List.
		ColumnSortEvent.ListHandler<MInstanceActivity> columnSortHandler = new ColumnSortEvent.ListHandler<MInstanceActivity>(
				dataProvider.getList());
		// The handler sorts dataProvider.getList(), the same list that refresh fills, so a column
		// click reorders the rows being shown.
		table.addColumnSortHandler(columnSortHandler);

		// Add columns
		setColumns(table, columnSortHandler);

		// The display is attached before refresh runs, so rows appear as soon as the asynchronous
		// callback fills the list.
		this.dataProvider.addDataDisplay(table);

		// The request is asynchronous, so the table stays empty until onSuccess runs.
		refresh();
	}

	/**
	 * Adds the columns in display order: Name, Type, State, Start Date, End Date. Each getValue
	 * reads one field of the row's activity when the row is rendered or sorted.
	 */
	private void setColumns(ConsoleCellTable<MInstanceActivity> table,
			ColumnSortEvent.ListHandler<MInstanceActivity> columnSortHandler) {
		Column<MInstanceActivity, String> nameColumn = new Column<MInstanceActivity, String>(
				new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MInstanceActivity activity) {
				return activity.getInstanceActivityName();
			}
		};
		table.addSortedColumn(columnSortHandler, nameColumn, "Name");

		Column<MInstanceActivity, String> typeColumn = new Column<MInstanceActivity, String>(
				new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MInstanceActivity activity) {
				return activity.getInstanceActivityType();
			}
		};
		table.addSortedColumn(columnSortHandler, typeColumn, "Type");

		Column<MInstanceActivity, String> stateColumn = new Column<MInstanceActivity, String>(
				new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MInstanceActivity activity) {
				return activity.getInstanceActivityState();
			}
		};
		table.addSortedColumn(columnSortHandler, stateColumn, "State");

		Column<MInstanceActivity, Date> startDateColumn = new Column<MInstanceActivity, Date>(
				new NullableDateCell(debugPrefix)) {
			@Override
			public Date getValue(MInstanceActivity activity) {
				return activity.getInstanceActivityBeginDate();
			}
		};
		table.addSortedColumn(columnSortHandler, startDateColumn, "Start Date");

		Column<MInstanceActivity, Date> endDateColumn = new Column<MInstanceActivity, Date>(
				new NullableDateCell(debugPrefix)) {
			@Override
			public Date getValue(MInstanceActivity activity) {
				return activity.getInstanceActivityEndDate();
			}
		};
		table.addSortedColumn(columnSortHandler, endDateColumn, "End Date");
	}

	public void refresh() {
		orchestramanagement.getInstanceActivities(instanceId,
				new AsyncCallback<List<MInstanceActivity>>() {
					@Override
					public void onSuccess(List<MInstanceActivity> mInstanceActivityList) {
						// Clear and then addAll, rather than swapping in a new list, so the sort
						// handler created in the constructor still points at the live rows.
						dataProvider.getList().clear();
						dataProvider.getList().addAll(mInstanceActivityList);
						// The viewer panel gets the list object returned by the server, not the
						// provider's list, so later sorting does not reorder what the panel holds.
						pProcessViewerPanel.setInstanceData(mInstanceActivityList);
						ConsoleEventBus.getEventBus().fireEvent(
								new RefreshDoneEvent());
					}

					@Override
					public void onFailure(Throwable caught) {
						// tabAlreadyExists returns -1 when no LIST_INSTANCE_ACTIVITY tab for this
						// instance exists. A failure that arrives after the tab is closed is
						// dropped without a log or popup.
						if (tabLayoutPanel.tabAlreadyExists(instanceId, PTab.Type.LIST_INSTANCE_ACTIVITY) != -1) {
							GWT.log("InstanceActivityGrid - refreshCurrentList: onFailure : "
									+ caught.getMessage());
							// SuspendTimerEvent(true) is fired before the popup appears.
							ConsoleEventBus.getEventBus().fireEvent(
									new SuspendTimerEvent(true));

							// An OrchestraGwtException is shown through its own popup; any other
							// throwable gets a generic message plus its text.
							if (caught instanceof OrchestraGwtException)
								Popup.show((OrchestraGwtException) caught);
							else
								Popup.showError(
											"Unable to access to Orchestra !",
											caught.getMessage());

						}
					}
				});
	}
}
