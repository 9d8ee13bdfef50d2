/*
 * Loads the activity list of one process from the server and shows it in a sortable table with
 * name, type and documentation columns. The constructor sets the debug id, binds a column sort
 * handler to the data provider's list, adds the columns, attaches the table to the provider and
 * starts the first fetch. refresh replaces the contents of that same list when the answer arrives,
 * then fires RefreshDoneEvent. On failure it suspends the timer and shows a popup instead.
 */
package org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.view.client.ListDataProvider;

import java.util.List;

import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.common.gwt.utils.client.ui.popup.Popup;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsoleCellTable;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.LabelCell;
import org.ow2.orchestra.console.GWTConsole.client.ConsoleEventBus;
import org.ow2.orchestra.console.GWTConsole.client.Event.RefreshDoneEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.SuspendTimerEvent;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServices;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServicesAsync;

public class PProcessActivityCellTable {

	protected OrchestraManagementServicesAsync orchestramanagement = GWT
			.create(OrchestraManagementServices.class);
	/**
	 * Owns the one list that the sort handler sorts and the table displays, so its contents may
	 * change but the list object itself must not be replaced.
	 */
	private final ListDataProvider<MProcessActivity> dataProvider = new ListDataProvider<MProcessActivity>();

	private final String processId;
	private final String debugPrefix;

	public PProcessActivityCellTable(final String processId, final ConsoleCellTable<MProcessActivity> table,
			final String debugPrefix) {
		this.processId = processId;
		this.debugPrefix = debugPrefix;
		table.ensureDebugId(debugPrefix);

		// The handler sorts dataProvider.getList() in place; it only stays in step with the table
		// because refresh refills this list rather than setting a new one.
		ColumnSortEvent.ListHandler<MProcessActivity> columnSortHandler = new ColumnSortEvent.ListHandler<MProcessActivity>(
				dataProvider.getList());
		table.addColumnSortHandler(columnSortHandler);

		setColumns(table, columnSortHandler);

		// The table is attached only after its columns exist, and refresh runs last, so the first
		// rows arrive in a fully configured table.
		dataProvider.addDataDisplay(table);
		refresh();
	}

	/**
	 * Each column reads one getter of MProcessActivity and is registered through addSortedColumn
	 * with the shared sort handler and its header label; the LabelCells carry debugPrefix so cell
	 * debug ids follow the table's.
	 */
	private void setColumns(final ConsoleCellTable<MProcessActivity> table,
			ColumnSortEvent.ListHandler<MProcessActivity> columnSortHandler) {

		// name
		Column<MProcessActivity, String> nameColumn = new Column<MProcessActivity, String>(new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MProcessActivity mprocess) {
				return mprocess.getProcessActivityName();
			}
		};
		table.addSortedColumn(columnSortHandler, nameColumn, "Name");

		// type
		Column<MProcessActivity, String> typeColumn = new Column<MProcessActivity, String>(new LabelCell(debugPrefix)) {
			@Override
			public String getValue(MProcessActivity mprocess) {
				return mprocess.getProcessActivityType();
			}
		};
		table.addSortedColumn(columnSortHandler, typeColumn, "Type");

		// documentation
		Column<MProcessActivity, String> documentationColumn = new Column<MProcessActivity, String>(new LabelCell(true,
				false, debugPrefix)) {
			@Override
			public String getValue(MProcessActivity mprocess) {
				return mprocess.getDocumentation();
			}};
		table.addSortedColumn(columnSortHandler, documentationColumn, "Documentation");

	}

	/**
	 * Asynchronous: the table keeps its old rows until onSuccess runs, and repeated calls may
	 * answer in any order, with the last answer to arrive winning.
	 */
	protected void refresh() {
		orchestramanagement.getProcessActivities(processId, new AsyncCallback<List<MProcessActivity>>() {
			public void onSuccess(List<MProcessActivity> mProcessActivityList) {
				// keep the same list: the sort handler and the table are bound to it
				dataProvider.getList().clear();
				dataProvider.getList().addAll(mProcessActivityList);
				/**
				 * The Event RefreshDoneEvent is fired at the end of this presenter to notify that we have finished to regenerate
				 * the view. 
				 */
				ConsoleEventBus.getEventBus().fireEvent(new RefreshDoneEvent());
			}

			// The timer is suspended before the popup, so periodic refreshes stop while the error
			// is shown; OrchestraGwtException gets its own popup, and any other error gets the
			// generic message with the exception text.
			public void onFailure(Throwable caught) {
				GWT.log("ProcessActivityGrid - getProcessActivities: onFailure : " + caught.getMessage());
				ConsoleEventBus.getEventBus().fireEvent(new SuspendTimerEvent(true));
				if (caught instanceof OrchestraGwtException)
					Popup.show((OrchestraGwtException) caught);
				else
					Popup.showError("Unable to access to Orchestra !", caught.getMessage());
			}
		});

	}

}
