/*
 * Presenter for the user-task list view: it fills the view's cell table from the asynchronous
 * management service, shows a details panel for one chosen task, and sends lifecycle actions for
 * that task (start, complete, claim, stop, suspend, resume, release). The constructor subscribes
 * to the console event bus, builds the columns, binds the data provider, hides the details panel,
 * attaches the button handlers and then loads the list. refresh replaces the list contents and, if
 * a task is selected, reloads that task's details by id. setSelectedTask fetches the details and
 * sets which buttons show from the task's status. The selectedTaskDetails field is the shared
 * state: the button handlers and the row action cell both read it. Every failure callback logs,
 * fires a SuspendTimerEvent and opens a popup.
 */
package org.ow2.orchestra.console.GWTConsole.client.userTask;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.IdentityColumn;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.view.client.ListDataProvider;

import java.util.ArrayList;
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
import org.ow2.orchestra.console.GWTConsole.client.Event.ViewRefreshEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.ViewRefreshHandler;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServices;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServicesAsync;
import org.ow2.orchestra.console.GWTConsole.client.Resources.ImageResources;
import org.ow2.orchestra.console.GWTConsole.client.Tab.PTab;

/**
 * Holds no widgets of its own; every widget it touches is reached through the VListTasks passed to
 * the constructor.
 */
public class PListTasks
{

    /**
     * Service proxy made by GWT deferred binding; each call returns at once and its result arrives
     * later through the AsyncCallback. The field is protected and not final, so it can be
     * reassigned.
     */
    protected OrchestraManagementServicesAsync orchestramanagement = GWT.create( OrchestraManagementServices.class );

    /**
     * Backing list for the table. The sort handler is built on this same list object, so refresh
     * must clear and refill it in place rather than replace it, or sorting would act on a stale
     * list.
     */
    private final ListDataProvider<MTask> dataProvider = new ListDataProvider<MTask>();

    /**
     * Details of the task shown in the panel. Only the getTaskDetails success callback assigns it,
     * and it may be set to null there. setSelectedTask(null) hides the panel but leaves this field
     * as it was.
     */
    private MTaskDetails selectedTaskDetails;

    /**
     * View supplying the table, pager and details panel; it is fixed for the presenter's lifetime.
     */
    private final VListTasks view;

    /**
     * Base for every debug id built here, for example "listTasksPager" for the pager and
     * "listTasks-info-<row>" for the action images.
     */
    private final String debugPrefix = "listTasks"; //The name of the entity should be there

    /**
     * Order matters: the table is wired and the columns exist before the provider is bound, and
     * the handlers are attached before the first refresh, whose result arrives asynchronously.
     */
    public PListTasks( final VListTasks view )
    {
        this.view = view;
        // Subscribes before any other setup; the shown code never removes this registration, so
        // the instance keeps receiving refresh events.
        addViewRefreshHandlerToBus();
        
        // Set up the pager
        view.getPager().setDisplay( view.getTable() );
        // The pager gets the id "listTasksPager" and the table gets "listTasks".
        view.getPager().ensureDebugId(debugPrefix + "Pager");

        GWT.log("PListTasks - Constructor : PListTasks correctly instantiated");

        // Initialize the table.
        view.getTable().ensureDebugId(debugPrefix);

        // Add a column sort handler to the table.
        final ColumnSortEvent.ListHandler<MTask> columnSortHandler =
                new ColumnSortEvent.ListHandler<MTask>( dataProvider.getList() );
        // The handler sorts the provider's list in place. The same handler is then passed to
        // setColumns so each sortable column is tied to it.
        view.getTable().addColumnSortHandler( columnSortHandler );
        // Columns are added before the provider is bound, so the first rows pushed to the table
        // already have all six columns.
        setColumns( view.getTable(), columnSortHandler );
        // From here on, changes to dataProvider.getList() show up in the table. The list stays
        // empty until the first getTasks call succeeds.
        dataProvider.addDataDisplay( view.getTable() );

        // Passing null hides the details panel and makes no server call, because no task is chosen
        // yet.
        setSelectedTask( null );

        // Set Handlers
        this.view.getDetails().getStartButton().addClickHandler( new ClickHandler()
        {

            // Start is visible only for READY and RESERVED tasks. The handler reads the task id
            // from selectedTaskDetails at click time.
            @Override
            public void onClick( ClickEvent clickEvent )
            {
                // On success, refresh reloads the list and re-fetches the selected task's details,
                // so the buttons follow the task's new status.
                orchestramanagement.startTask( selectedTaskDetails.getTaskId(), new AsyncCallback<Void>() {
                    @Override
                    public void onFailure( Throwable caught )
                    {
                        GWT.log( "TasksDetails - start: onFailure : " + caught.getMessage() );
	                    // Every failure path in this class fires this same event with true before
	                    // showing a popup.
	                    ConsoleEventBus.getEventBus().fireEvent( new SuspendTimerEvent( true ) );
                        // OrchestraGwtException gets its own popup; any other throwable gets a
                        // generic error popup carrying its message.
                        if ( caught instanceof OrchestraGwtException )
                        {
                            Popup.show( ( OrchestraGwtException ) caught );
                        }
                        else
                        {
                            Popup.showError( "Unable to access to Orchestra !", caught.getMessage() );
                        }
                    }

                    @Override
                    public void onSuccess( Void aVoid )
                    {
                        refresh();
                    }
                } );
            }
        } );
        // Complete is shown only for IN_PROGRESS tasks, together with its text box.
        this.view.getDetails().getCompleteButton().addClickHandler( new ClickHandler()
        {

            @Override
            public void onClick( ClickEvent clickEvent )
            {
                // The text box content is read at click time and sent as the second argument; an
                // empty box sends an empty string.
                orchestramanagement.completeTask( selectedTaskDetails.getTaskId(), view.getDetails().getCompleteTextBox().getText(), new AsyncCallback<Void>() {
                    @Override
                    public void onFailure( Throwable caught )
                    {
                        GWT.log( "TasksDetails - complete: onFailure : " + caught.getMessage() );
	                    ConsoleEventBus.getEventBus().fireEvent( new SuspendTimerEvent( true ) );
                        if ( caught instanceof OrchestraGwtException )
                        {
                            Popup.show( ( OrchestraGwtException ) caught );
                        }
                        else
                        {
                            Popup.showError( "Unable to access to Orchestra !", caught.getMessage() );
                        }
                    }

                    @Override
                    public void onSuccess( Void aVoid )
                    {
                        refresh();
                    }
                } );
            }
        } );
        // Claim is shown only for READY tasks.
        this.view.getDetails().getClaimButton().addClickHandler( new ClickHandler()
        {

            @Override
            public void onClick( ClickEvent clickEvent )
            {
                orchestramanagement.claimTask( selectedTaskDetails.getTaskId(), new AsyncCallback<Void>() {
                    @Override
                    public void onFailure( Throwable caught )
                    {
                        GWT.log( "TasksDetails - claim: onFailure : " + caught.getMessage() );
	                    ConsoleEventBus.getEventBus().fireEvent( new SuspendTimerEvent( true ) );
                        if ( caught instanceof OrchestraGwtException )
                        {
                            Popup.show( ( OrchestraGwtException ) caught );
                        }
                        else
                        {
                            Popup.showError( "Unable to access to Orchestra !", caught.getMessage() );
                        }
                    }

                    @Override
                    public void onSuccess( Void aVoid )
                    {
                        refresh();
                    }
                } );
            }
        } );
        // Stop is shown only for IN_PROGRESS tasks.
        this.view.getDetails().getStopButton().addClickHandler( new ClickHandler()
        {

            @Override
            public void onClick( ClickEvent clickEvent )
            {
                orchestramanagement.stopTask( selectedTaskDetails.getTaskId(), new AsyncCallback<Void>() {
                    @Override
                    public void onFailure( Throwable caught )
                    {
                        GWT.log( "TasksDetails - stop: onFailure : " + caught.getMessage() );
	                    ConsoleEventBus.getEventBus().fireEvent( new SuspendTimerEvent( true ) );
                        if ( caught instanceof OrchestraGwtException )
                        {
                            Popup.show( ( OrchestraGwtException ) caught );
                        }
                        else
                        {
                            Popup.showError( "Unable to access to Orchestra !", caught.getMessage() );
                        }
                    }

                    @Override
                    public void onSuccess( Void aVoid )
                    {
                        refresh();
                    }
                } );
            }
        } );
        // Suspend is shown for READY, RESERVED and IN_PROGRESS tasks.
        this.view.getDetails().getSuspendButton().addClickHandler( new ClickHandler()
        {

            @Override
            public void onClick( ClickEvent clickEvent )
            {
                orchestramanagement.suspendTask( selectedTaskDetails.getTaskId(), new AsyncCallback<Void>() {
                    @Override
                    public void onFailure( Throwable caught )
                    {
                        GWT.log( "TasksDetails - suspend: onFailure : " + caught.getMessage() );
	                    ConsoleEventBus.getEventBus().fireEvent( new SuspendTimerEvent( true ) );
                        if ( caught instanceof OrchestraGwtException )
                        {
                            Popup.show( ( OrchestraGwtException ) caught );
                        }
                        else
                        {
                            Popup.showError( "Unable to access to Orchestra !", caught.getMessage() );
                        }
                    }

                    @Override
                    public void onSuccess( Void aVoid )
                    {
                        refresh();
                    }
                } );
            }
        } );
        // Resume is shown only for SUSPENDED tasks.
        this.view.getDetails().getResumeButton().addClickHandler( new ClickHandler()
        {

            @Override
            public void onClick( ClickEvent clickEvent )
            {
                orchestramanagement.resumeTask( selectedTaskDetails.getTaskId(), new AsyncCallback<Void>() {
                    @Override
                    public void onFailure( Throwable caught )
                    {
                        GWT.log( "TasksDetails - resume: onFailure : " + caught.getMessage() );
	                    ConsoleEventBus.getEventBus().fireEvent( new SuspendTimerEvent( true ) );
                        if ( caught instanceof OrchestraGwtException )
                        {
                            Popup.show( ( OrchestraGwtException ) caught );
                        }
                        else
                        {
                            Popup.showError( "Unable to access to Orchestra !", caught.getMessage() );
                        }
                    }

                    @Override
                    public void onSuccess( Void aVoid )
                    {
                        refresh();
                    }
                } );
            }
        } );
        // Release is shown for RESERVED and IN_PROGRESS tasks.
        this.view.getDetails().getReleaseButton().addClickHandler( new ClickHandler()
        {

            @Override
            public void onClick( ClickEvent clickEvent )
            {
                orchestramanagement.releaseTask( selectedTaskDetails.getTaskId(), new AsyncCallback<Void>() {
                    @Override
                    public void onFailure( Throwable caught )
                    {
                        GWT.log( "TasksDetails - release: onFailure : " + caught.getMessage() );
	                    ConsoleEventBus.getEventBus().fireEvent( new SuspendTimerEvent( true ) );
                        if ( caught instanceof OrchestraGwtException )
                        {
                            Popup.show( ( OrchestraGwtException ) caught );
                        }
                        else
                        {
                            Popup.showError( "Unable to access to Orchestra !", caught.getMessage() );
                        }
                    }

                    @Override
                    public void onSuccess( Void aVoid )
                    {
                        refresh();
                    }
                } );
            }
        } );

        // Refresh list of tasks
        refresh();
    }

    /**
     * Builds the columns from left to right in call order: five sortable data columns, then one
     * Actions column that cannot be sorted.
     */
    private void setColumns( final ConsoleCellTable<MTask> table, final ColumnSortEvent.ListHandler<MTask> columnSortHandler )
    {

        Column<MTask, String> nameColumn;
        Column<MTask, Date> createdDateColumn;
        Column<MTask, String> idColumn;
        Column<MTask, String> typeColumn;
        Column<MTask, String> statusColumn;

        // Name column
        nameColumn = new NameColumn(new LabelCell( debugPrefix ));
        // Each data column gets its own cell built with the shared debug prefix; the string is the
        // header text.
        table.addSortedColumn( columnSortHandler, nameColumn, "Name" );

        // Created Date column
        createdDateColumn = new CreatedDateColumn( new NullableDateCell( debugPrefix ) );
        table.addSortedColumn( columnSortHandler, createdDateColumn, "Creation Date" );

        // ID column
        idColumn = new IdColumn(new LabelCell( debugPrefix ));
        table.addSortedColumn( columnSortHandler, idColumn, "ID" );

        // Type column
        typeColumn = new TypeColumn(new LabelCell( debugPrefix ));
        table.addSortedColumn( columnSortHandler, typeColumn, "Type" );

        // Status column
        statusColumn = new StatusColumn(new LabelCell( debugPrefix ));
        table.addSortedColumn( columnSortHandler, statusColumn, "Status" );

        // Actions column
        final List<HasCell<MTask, ?>> actionList = new ArrayList<HasCell<MTask, ?>>();
        // IdentityColumn passes the whole MTask to the action cell, which needs the task id rather
        // than one field.
        actionList.add( new IdentityColumn<MTask>( getTaskDetailsActionCell() ) );
        // The composite wraps a list of one cell, so more action cells can be appended to
        // actionList and will render side by side.
        final CompositeCell<MTask> actionCells = new CompositeCell<MTask>( actionList );
        final Column<MTask, MTask> actionsColumn = new IdentityColumn<MTask>( actionCells );
        // Added with plain addColumn rather than addSortedColumn, so no sort handler is tied to
        // it.
        actionsColumn.setSortable( false );
        table.addColumn( actionsColumn, "Actions" );
    }

    /**
     * Builds the per-row details action: an enabled image and a disabled image, with the title and
     * debug id used in render.
     */
    private Cell<MTask> getTaskDetailsActionCell()
    {
        // task details action
        final ImageResource resource = ImageResources.INSTANCE.activities();
        final ImageResource disabledResource = ImageResources.INSTANCE.activitiesDisabled();
         
        // With the prefix "listTasks", the debug id is "listTasks-info"; render appends the row
        // index, so row 3 becomes "gwt-debug-listTasks-info-3".
        Cell<MTask> taskDetailsAction = new TaskDetailsActionCell(resource, disabledResource, "info", debugPrefix + "-" + "info");
         

        return taskDetailsAction;
    }

    /**
     * Reloads every task from the server. Only the success path changes the list, so after a
     * failure the table keeps its previous rows.
     */
    public void refresh()
    {
        orchestramanagement.getTasks( new AsyncCallback<List<MTask>>()
        {
	        @Override
	        public void onSuccess( List<MTask> tasks )
	        {
		        // The list is cleared and refilled in place to keep the sort handler's reference
		        // to it valid. The new rows arrive in server order until a column is sorted again.
		        dataProvider.getList().clear();
		        dataProvider.getList().addAll( tasks );
                // Refresh selected task
                if ( selectedTaskDetails != null )
                {
                    // Get
                    String taskId = selectedTaskDetails.getTaskId();
                    // The selection is kept by task id rather than by object, because every
                    // refresh brings new MTask instances.
                    MTask selectedTask = null;
                    // This is a linear match on task id. If the task is no longer listed, selectedTask
                    // stays null and the details panel is hidden.
                    for ( MTask task : tasks )
                    {
                        if ( task.getTaskId().equals( taskId ) )
                        {
                            selectedTask = task;
                            break;
                        }
                    }
                    // Set
                    setSelectedTask( selectedTask );
                }
                // Fired only on success, and before any details re-fetch started above has
                // returned.
                ConsoleEventBus.getEventBus().fireEvent( new RefreshDoneEvent() );
	        }
		        
            @Override
            public void onFailure( Throwable caught )
            {
                // On failure the list and the selection are left unchanged.
                GWT.log( "TasksCellTable - refreshCurrentList: onFailure : " + caught.getMessage() );
	            ConsoleEventBus.getEventBus().fireEvent( new SuspendTimerEvent( true ) );
                if ( caught instanceof OrchestraGwtException )
                {
                    Popup.show( ( OrchestraGwtException ) caught );
                }
                else
                {
                    Popup.showError( "Unable to access to Orchestra !", caught.getMessage() );
                }
            }
        } );
    }

    /**
     * Lets other parts of the console ask this list to reload through the shared event bus.
     */
    private void addViewRefreshHandlerToBus()
    {
        ConsoleEventBus.getEventBus().addHandler( ViewRefreshEvent.TYPE, new ViewRefreshHandler()
        {
            @Override
            public void onRefresh( ViewRefreshEvent viewRefreshEvent )
            {
                // Enum constants are compared by identity; refresh events for other element types
                // are ignored.
                if ( viewRefreshEvent.getElementType() == PTab.Type.LIST_TASKS )
                {
                    refresh();
                }
            }
        } );
    }

    /**
     * A null task hides the panel at once. A non-null task leaves the panel as it is until the
     * details arrive, and then the callback decides what to show.
     */
    public void setSelectedTask( MTask selectedTask )
    {
        if ( selectedTask == null )
        {
            view.getDetails().setVisible( false );
        }
        // Retrieve details
        if ( selectedTask != null )
        {
            // Details come from a separate call, so the row's MTask is used only for its id.
            orchestramanagement.getTaskDetails( selectedTask.getTaskId(), new AsyncCallback<MTaskDetails>() {

                @Override
                public void onSuccess( MTaskDetails taskDetails )
                {
                    // Stored before the buttons are set up, so the handlers and the action cell's
                    // isEnabled see the new task as soon as the panel updates.
                    selectedTaskDetails = taskDetails;
                    // The panel is hidden when the server returns no details, and all the fields
                    // below are then left untouched.
                    view.getDetails().setVisible( taskDetails!=null );
                    if ( taskDetails != null )
                    {
                        view.getDetails().getId().setText( "Task " + taskDetails.getTaskId() );
                        view.getDetails().getName().setText( taskDetails.getName() );
                        view.getDetails().getSubject().setText( taskDetails.getSubject() );
                        view.getDetails().getDescription().setText( taskDetails.getDescription() );
                        view.getDetails().getActualOwner().setText( taskDetails.getActualOwner() );
                        view.getDetails().getPotentialOwners().setText( taskDetails.getPotentialOwners().toString() );
                        // Only the displayed text is lowercased, for example "IN_PROGRESS" shows
                        // as "in_progress"; the comparisons below use the raw uppercase value.
                        view.getDetails().getStatus().setText( taskDetails.getStatus().toLowerCase() );
                        // Button disposition according to status
                        if ( taskDetails.getStatus().equals( "READY" ) )
                        {
                            view.getDetails().getClaimButton().setVisible( true );
                            view.getDetails().getReleaseButton().setVisible( false );
                            view.getDetails().getStopButton().setVisible( false );
                            view.getDetails().getStartButton().setVisible( true );
                            view.getDetails().getCompleteTextBox().setVisible( false );
                            view.getDetails().getCompleteButton().setVisible( false );
                            view.getDetails().getSuspendButton().setVisible( true );
                            view.getDetails().getResumeButton().setVisible( false );
                        }
                        else if ( taskDetails.getStatus().equals( "RESERVED" ) )
                        {
                            // RESERVED shows release, start and suspend.
                            view.getDetails().getClaimButton().setVisible( false );
                            view.getDetails().getReleaseButton().setVisible( true );
                            view.getDetails().getStartButton().setVisible( true );
                            view.getDetails().getStopButton().setVisible( false );
                            view.getDetails().getCompleteTextBox().setVisible( false );
                            view.getDetails().getCompleteButton().setVisible( false );
                            view.getDetails().getSuspendButton().setVisible( true );
                            view.getDetails().getResumeButton().setVisible( false );
                        }
                        else if ( taskDetails.getStatus().equals( "IN_PROGRESS" ) )
                        {
                            // IN_PROGRESS is the only status that shows the complete text box and
                            // button, and it also shows release, stop and suspend.
                            view.getDetails().getClaimButton().setVisible( false );
                            view.getDetails().getReleaseButton().setVisible( true );
                            view.getDetails().getStartButton().setVisible( false );
                            view.getDetails().getStopButton().setVisible( true );
                            view.getDetails().getCompleteTextBox().setVisible( true );
                            view.getDetails().getCompleteButton().setVisible( true );
                            view.getDetails().getSuspendButton().setVisible( true );
                            view.getDetails().getResumeButton().setVisible( false );
                        }
                        else if ( taskDetails.getStatus().equals( "SUSPENDED" ) )
                        {
                            // SUSPENDED shows resume alone.
                            view.getDetails().getClaimButton().setVisible( false );
                            view.getDetails().getReleaseButton().setVisible( false );
                            view.getDetails().getStartButton().setVisible( false );
                            view.getDetails().getStopButton().setVisible( false );
                            view.getDetails().getCompleteTextBox().setVisible( false );
                            view.getDetails().getCompleteButton().setVisible( false );
                            view.getDetails().getSuspendButton().setVisible( false );
                            view.getDetails().getResumeButton().setVisible( true );
                        }
                        else
                        {
                            // Any other status string hides all eight controls, leaving the
                            // details read-only.
                            view.getDetails().getClaimButton().setVisible( false );
                            view.getDetails().getReleaseButton().setVisible( false );
                            view.getDetails().getStartButton().setVisible( false );
                            view.getDetails().getStopButton().setVisible( false );
                            view.getDetails().getCompleteTextBox().setVisible( false );
                            view.getDetails().getCompleteButton().setVisible( false );
                            view.getDetails().getSuspendButton().setVisible( false );
                            view.getDetails().getResumeButton().setVisible( false );
                        }
                    }
                }

                @Override
                public void onFailure( Throwable caught )
                {
                    // On failure selectedTaskDetails keeps its previous value and the panel's
                    // visibility does not change.
                    GWT.log( "Tasks - select task: onFailure : " + caught.getMessage() );
	                ConsoleEventBus.getEventBus().fireEvent( new SuspendTimerEvent( true ) );
                    if ( caught instanceof OrchestraGwtException )
                    {
                        Popup.show( ( OrchestraGwtException ) caught );
                    }
                    else
                    {
                        Popup.showError( "Unable to access to Orchestra !", caught.getMessage() );
                    }
                }
            } );
        }
    }

    /**
     * Each column class returns one MTask getter's value to its cell. They are static because they
     * use no presenter state.
     */
    private static class NameColumn extends Column<MTask, String>
    {
        NameColumn( LabelCell cell )
        {
            super( cell );
        }

        @Override
        public String getValue( MTask task )
        {
            return task.getName();
        }
    }

    /**
     * The raw Date, which may be null, goes to the date cell for formatting.
     */
    private static class CreatedDateColumn extends Column<MTask, Date>
    {
        CreatedDateColumn( NullableDateCell cell )
        {
            super( cell );
        }

        @Override
        public Date getValue( MTask task )
        {
            return task.getCreatedDate();
        }
    }

    private static class IdColumn extends Column<MTask, String>
    {
        IdColumn( LabelCell cell )
        {
            super( cell );
        }

        @Override
        public String getValue( MTask task )
        {
            return task.getTaskId();
        }
    }

    private static class TypeColumn extends Column<MTask, String>
    {
        TypeColumn( LabelCell cell )
        {
            super( cell );
        }

        @Override
        public String getValue( MTask task )
        {
            return task.getType();
        }
    }

    private static class StatusColumn extends Column<MTask, String>
    {
        StatusColumn( LabelCell cell )
        {
            super( cell );
        }

        @Override
        public String getValue( MTask task )
        {
            return task.getStatus();
        }
    }

    /**
     * Image cell that shows the details of the clicked task.
     */
    private class TaskDetailsActionCell extends AbstractCell<MTask>
    {
        /**
         * Image drawn for rows whose details are not currently shown.
         */
        private final ImageResource resource;

        /**
         * Image drawn for the row whose details are already shown.
         */
        private final ImageResource disabledResource;

        /**
         * Tooltip text; it is HTML-escaped when rendered.
         */
        private final String title;

        /**
         * Base of the span id; the row index is appended in render.
         */
        private final String debugId;

        TaskDetailsActionCell( ImageResource resource, ImageResource disabledResource, String title, String debugId )
        {
            // Declaring "click" as a consumed event makes the table forward clicks to
            // onBrowserEvent.
            super( "click" );
            this.resource = resource;
            this.disabledResource = disabledResource;
            this.title = title;
            this.debugId = debugId;
        }

        // The action is disabled for the task whose details are already shown
        private boolean isEnabled( MTask task )
        {
            // Enabled when nothing has been loaded yet, or when the row's id differs from the
            // shown task's id. For example, with task "7" shown, row "7" is disabled and row "8"
            // is enabled.
            return selectedTaskDetails == null || !selectedTaskDetails.getTaskId().equals( task.getTaskId() );
        }

        @Override
        public void render( Cell.Context context, MTask task, SafeHtmlBuilder sb )
        {
            // An empty row renders no image.
            if ( task == null )
            {
                return;
            }
            // The image is chosen at render time, so it reflects the selection as of the last
            // redraw.
            final ImageResource image = isEnabled( task ) ? resource : disabledResource;
            // debugId and title are escaped before being placed inside the attribute values. The
            // row index comes from the cell context, for example 0 for the first row.
            sb.appendHtmlConstant( "<span id=\"gwt-debug-" + SafeHtmlUtils.htmlEscape( debugId ) + "-" + context.getIndex()
                    + "\" title=\"" + SafeHtmlUtils.htmlEscape( title ) + "\">" );
            // The image markup comes from the ImageResource as SafeHtml, so it is appended without
            // escaping.
            sb.append( AbstractImagePrototype.create( image ).getSafeHtml() );
            sb.appendHtmlConstant( "</span>" );
        }

        @Override
        public void onBrowserEvent( Cell.Context context, Element parent, MTask task, NativeEvent event,
                                    ValueUpdater<MTask> valueUpdater )
        {
            // The base cell's handling runs first; the selection below is extra behaviour on top
            // of it.
            super.onBrowserEvent( context, parent, task, event, valueUpdater );
            // Clicks on the row whose details are already shown are ignored, so no duplicate
            // details request is sent.
            if ( task != null && "click".equals( event.getType() ) && isEnabled( task ) )
            {
                // Starts the asynchronous details fetch; the panel and buttons update when it
                // returns.
                setSelectedTask( task );
            }
        }
    }
}
