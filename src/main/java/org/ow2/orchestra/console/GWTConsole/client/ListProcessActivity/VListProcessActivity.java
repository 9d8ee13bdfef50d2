/*
 * A UiBinder composite for the process activity page: it builds its widgets from
 * VListProcessActivity.ui.xml and hands them out through getters. PListProcessActivity and its sub
 * presenters fill these widgets: the process table, the activities table with its pager, and the
 * BPMN, canvas and deck widgets used by PProcessViewerPanel. It holds no logic of its own beyond a
 * stored presenter reference.
 */
package org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsoleCellTable;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsolePager;
import org.ow2.orchestra.console.GWTConsole.client.ListProcess.MProcess;
import org.ow2.orchestra.console.GWTConsole.client.ProcessDetails.ProcessCanvasViewer;

public class VListProcessActivity extends Composite implements VListProcessActivityIF {
    /**
     * Created once through GWT.create and shared by every instance of the view.
     */
    private static MyUiBinder uiBinder = GWT.create(MyUiBinder.class);

    @UiField
    protected VerticalPanel verticalPanel;
    @UiField
    protected ConsoleCellTable<MProcess> processCellTable;
    @UiField
    protected HTML bpmnContent;
    @UiField
    protected ProcessCanvasViewer processCanvas;
    @UiField
    protected FlowPanel buttonsPanel;
    @UiField
    protected DeckPanel deckPanel;
    @UiField
    protected ConsoleCellTable<MProcessActivity> processActivitiesCellTable;
    @UiField
    protected ConsolePager pager;

    /**
     * The presenter of the VListProcessActivity
     */
    private PListProcessActivity presenter;
    
    /**
     * Points the binder at the template file, which must sit next to this class.
     */
    @UiTemplate("VListProcessActivity.ui.xml")
    interface MyUiBinder extends UiBinder<Widget, VListProcessActivity> {
    }

    /**
     * initWidget wraps the generated root widget, so all getters return bound widgets once
     * construction ends.
     */
    public VListProcessActivity() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    /**
     * PListProcessActivity passes this table to PListProcessCellTable.
     */
    public ConsoleCellTable<MProcess> getProcessCellTable() {
        return processCellTable;
    }

    /**
     * Sets the presenter.
     * @param presenter The presenter
     */
    public void setPresenter(PListProcessActivity presenter) {
        // Only stored here; nothing in this class reads it except getPresenter.
        this.presenter = presenter;
    }

    /**
     * Gets the presenter.
     * @return The presenter
     */
    public PListProcessActivity getPresenter() {
        return this.presenter;
    }

	/**
	 * Not part of VListProcessActivityIF, so it is reachable only through the concrete class.
	 */
	public VerticalPanel getVerticalPanel() {
		return verticalPanel;
	}

    @Override
    public HTML getBpmnContent() {
        return bpmnContent;
    }

    @Override
    public FlowPanel getButtonsPanel() {
        return buttonsPanel;
    }

    @Override
    public DeckPanel getDeckPanel() {
        return deckPanel;
    }

    /**
     * PListProcessActivity makes this pager the display controller of the activities table.
     */
    @Override
    public ConsolePager getPager() {
        return pager;
    }

    /**
     * The same table is filled by PProcessActivityCellTable and paged by getPager.
     */
    @Override
    public ConsoleCellTable<MProcessActivity> getProcessActivitiesCellTable() {
        return processActivitiesCellTable;
    }
    
    @Override
    public ProcessCanvasViewer getProcessCanvas() {
        return processCanvas;
    }
}
