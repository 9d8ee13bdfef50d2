package org.ow2.orchestra.console.GWTConsole.client.userTask;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsoleCellTable;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsolePager;

/**
 * This is a UiBinder view laid out by VListTasks.ui.xml. It gives the presenter the table, the
 * pager and the details panel.
 */
public class VListTasks extends Composite
{

    /**
     * The binder for this widget
     */
    @UiTemplate("VListTasks.ui.xml")
    interface MyUiBinder
        extends UiBinder<Widget, VListTasks>
    {
    }

    // Singleton of the binder
    private static MyUiBinder uiBinder = GWT.create( MyUiBinder.class );

    /**
     * The cell table to show the tasks list.
     */

    @UiField
    ConsoleCellTable<MTask> table;

    @UiField
    ConsolePager pager;

    @UiField
    VTaskDetails details;
    
    private TabLayoutPanel tabLayoutPanel;

    public VListTasks()
    {
        // This fills the @UiField fields, so the getters return them once the constructor has run.
        initWidget( uiBinder.createAndBindUi( this ) );
    }

    /**
     * Return the actual table to access the widget in the presenter
     */
    public ConsoleCellTable<MTask> getTable(){
        return table;
    }

    
    public ConsolePager getPager(){
        return pager;
    }

    public VTaskDetails getDetails()
    {
        return details;
    }

}
