package org.ow2.orchestra.console.GWTConsole.client.Commons.celltable;

import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent.ListHandler;

import java.util.Comparator;

/**
 * Cell table of the console: a CellTable whose columns can be added as sortable ones.
 */
public class ConsoleCellTable<T> extends CellTable<T> {

	/**
	 * Adds a sortable column. The handler sorts its list with a comparator that compares the
	 * values the column shows (they must be Comparable); a null value comes first.
	 */
	public void addSortedColumn(ListHandler<T> columnSortHandler, final Column<T, ?> column, String header) {
		column.setSortable(true);
		addColumn(column, header);
		columnSortHandler.setComparator(column, new Comparator<T>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(T o1, T o2) {
				Comparable v1 = (Comparable) column.getValue(o1);
				Comparable v2 = (Comparable) column.getValue(o2);
				if (v1 == null) {
					return v2 == null ? 0 : -1;
				}
				if (v2 == null) {
					return 1;
				}
				return v1.compareTo(v2);
			}
		});
	}
}
