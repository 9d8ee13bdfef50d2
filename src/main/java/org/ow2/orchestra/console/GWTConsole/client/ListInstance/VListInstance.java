/*
 * Builds the tab's widgets from the UiBinder template in the constructor and exposes the bound
 * table and pager, which the presenter then links, fills with columns and gives debug ids.
 */
package org.ow2.orchestra.console.GWTConsole.client.ListInstance;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsoleCellTable;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsolePager;

/**
 * View of the instance list tab of a process: the instance table and its pager, laid out by
 * VListInstance.ui.xml.
 */
public class VListInstance extends Composite {
	private static MyUiBinder uiBinder = GWT.create(MyUiBinder.class);

	/**
	 * Set by createAndBindUi; each field name must match a ui:field in the template, and UiBinder
	 * cannot fill private fields.
	 */
	@UiField
	protected ConsoleCellTable<MInstance> instanceCellTable;
	@UiField
	protected ConsolePager pager;

	@UiTemplate("VListInstance.ui.xml")
	interface MyUiBinder extends UiBinder<Widget, VListInstance> {
	}

	public VListInstance() {
		// Binding here fills both fields, so the getters return them once construction ends.
		initWidget(uiBinder.createAndBindUi(this));
	}

	public ConsoleCellTable<MInstance> getInstanceCellTable() {
		return instanceCellTable;
	}

	public ConsolePager getPager() {
		return pager;
	}
}
