/*
 * Builds the instance activity tab's widgets from its UiBinder template and hands them to the
 * presenters. The presenter links the pager to the cell table and sets the debug ids. The process
 * viewer reaches the BPMN pane, canvas, button panel and deck only through VProcessDetailsIF, so
 * the presenters never touch the template themselves.
 */
package org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsoleCellTable;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsolePager;
import org.ow2.orchestra.console.GWTConsole.client.ProcessDetails.ProcessCanvasViewer;
import org.ow2.orchestra.console.GWTConsole.client.ProcessDetails.VProcessDetailsIF;

/**
 * View of the instance activity tab, laid out by VListInstanceActivity.ui.xml: the radio buttons
 * switch the deck between the BPMN view (0), the diagram (1) and the activity table (2).
 */
public class VListInstanceActivity extends Composite implements VProcessDetailsIF {
    /**
     * Created once and shared by every instance of this view; each constructor call builds a fresh
     * widget tree from it.
     */
    private static MyUiBinder uiBinder = GWT.create(MyUiBinder.class);

    /**
     * UiBinder fills these fields by name from the template, so none of them may be private, and
     * each name must match a ui:field in VListInstanceActivity.ui.xml.
     */
    @UiField
    protected HTML bpmnContent;
    @UiField
    protected ProcessCanvasViewer processCanvas;
    @UiField
    protected FlowPanel buttonsPanel;
    @UiField
    protected DeckPanel deckPanel;
    @UiField
    protected ConsoleCellTable<MInstanceActivity> instanceActivitiesCellTable;
    @UiField
    protected ConsolePager pager;

    @UiTemplate("VListInstanceActivity.ui.xml")
    interface MyUiBinder extends UiBinder<Widget, VListInstanceActivity> {
    }

    public VListInstanceActivity() {
        // Fills every @UiField, so it must run before any getter is used.
        initWidget(uiBinder.createAndBindUi(this));
    }

    @Override
    public HTML getBpmnContent() {
        return bpmnContent;
    }

    @Override
    public ProcessCanvasViewer getProcessCanvas() {
        return processCanvas;
    }

    /**
     * The presenter sets debug ids on children 0, 1 and 2 of this panel as the BPMN, diagram and
     * activities buttons, so the template must keep that order.
     */
    @Override
    public FlowPanel getButtonsPanel() {
        return buttonsPanel;
    }

    @Override
    public DeckPanel getDeckPanel() {
        return deckPanel;
    }

    /**
     * The presenter attaches the pager to this table with setDisplay, and its table presenter
     * fills the rows.
     */
    public ConsoleCellTable<MInstanceActivity> getInstanceActivitiesCellTable() {
        return instanceActivitiesCellTable;
    }

    public ConsolePager getPager() {
        return pager;
    }
}
