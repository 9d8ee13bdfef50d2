package org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity;

import com.google.gwt.event.shared.HandlerRegistration;

import org.ow2.orchestra.console.GWTConsole.client.Commons.PresenterIF;
import org.ow2.orchestra.console.GWTConsole.client.ConsoleEventBus;
import org.ow2.orchestra.console.GWTConsole.client.Event.ViewRefreshEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.ViewRefreshHandler;
import org.ow2.orchestra.console.GWTConsole.client.ListProcess.PListProcessCellTable;
import org.ow2.orchestra.console.GWTConsole.client.ProcessDetails.PProcessViewerPanel;
import org.ow2.orchestra.console.GWTConsole.client.Tab.PTab;
import org.ow2.orchestra.console.GWTConsole.client.TabLayoutPanel.PTabLayoutPanel;

/**
 * PListProcessActivity is the presenter of the process view. It initializes and coordinates all components.
 */
public class PListProcessActivity extends PresenterIF {
    /**
     * The view of the process page 
     */
    private VListProcessActivityIF view;

    /**
     * The selected process id. It is expected to know the proper view on which to apply UI updates.
     */
    protected String processId = null;
    
    /**
     * The event handler for the view refresh event.
     */
    private ViewRefreshHandler refreshHandler = null;
    
    /**
     * The handler registration for the view refresh event. Useful when destroying this presenter.
     */
    private HandlerRegistration handlerRegistration;
    
    /**
     * The presenter of the process table.
     */
    private final PListProcessCellTable pProcessCellTable;

    /**
     * The presenter of the process viewer.
     */
    private final PProcessViewerPanel processViewHandler;

    
    /**
     * The constructor of the PListProcessActivity presenter.
     * 
     * @param pTabLayoutPanel The tab container.
     */
    public PListProcessActivity(PTabLayoutPanel pTabLayoutPanel, String processId, String processName) {
        VListProcessActivity vListProcessActivity = new VListProcessActivity();
        // The field must be set before the sub presenters below are built, because they read their
        // widgets through it and it is null until then.
        bindingView(vListProcessActivity);

        this.processId = processId;
        // The tab is keyed by processId and LIST_PROCESS_ACTIVITY, the same pair the refresh
        // handler matches, so a refresh aimed at this tab reaches this presenter.
        pTabLayoutPanel.addTab(processId, processName, PTab.Type.LIST_PROCESS_ACTIVITY, vListProcessActivity, this);

        // Instantiate sub presenters
        pProcessCellTable = new PListProcessCellTable(processId, pTabLayoutPanel, view.getProcessCellTable(),
                "processDetailsCellTable-" + processId);
        // The handler reads pProcessCellTable and processViewHandler only when an event arrives,
        // so both must be assigned before any matching refresh is fired.
        addListeners();
        processViewHandler = new PProcessViewerPanel(processId, null, view, pTabLayoutPanel);

        // Initialize the not using sub presenters
        view.getPager().setDisplay(view.getProcessActivitiesCellTable());
        view.getPager().ensureDebugId("processActivitiesPager-" + processId);
        // Not kept in a field: this table loads its rows once here and is not reloaded by the view
        // refresh handler.
        new PProcessActivityCellTable(processId, view.getProcessActivitiesCellTable(),
                "processActivitiesCellTable-" + processId);
    }

    @Override
    protected void bindingView(Object view) {
        this.view = (VListProcessActivityIF) view;
    }

    @Override
    protected void addListeners() {
        addViewRefreshHandlerToBus();
    }

    @Override
    protected void setDebugID() {
        // Fire by sub presenters
    }

    /**
     * Add handler on the event bus for refresh event for this view
     */
    private void addViewRefreshHandlerToBus() {
        refreshHandler = new ViewRefreshHandler() {
            public void onRefresh(ViewRefreshEvent viewRefreshEvent) {
                // Both the element id and the tab type must match, so tabs of another type for the
                // same process are ignored. processId must not be null.
                if ((processId.equals(viewRefreshEvent.getElementId()) && (viewRefreshEvent.getElementType() == PTab.Type.LIST_PROCESS_ACTIVITY))) {
                    pProcessCellTable.refresh();
                    processViewHandler.refreshProcessView();
                }
            }
        };
        handlerRegistration = ConsoleEventBus.getEventBus().addHandler(ViewRefreshEvent.TYPE, refreshHandler);
    }
    
    /**
     * removes the handlers associated to a presenter 
     */
    @Override
    public void destroy() {
        // Guards against a destroy before the handler was registered.
        if (handlerRegistration != null) {
            handlerRegistration.removeHandler();
        }
    }
}
