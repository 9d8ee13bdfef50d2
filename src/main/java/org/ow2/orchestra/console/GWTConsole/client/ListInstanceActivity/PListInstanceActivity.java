package org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity;

import com.google.gwt.event.shared.HandlerRegistration;

import org.ow2.orchestra.console.GWTConsole.client.Commons.PresenterIF;
import org.ow2.orchestra.console.GWTConsole.client.ConsoleEventBus;
import org.ow2.orchestra.console.GWTConsole.client.Event.ViewRefreshEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.ViewRefreshHandler;
import org.ow2.orchestra.console.GWTConsole.client.ProcessDetails.PProcessViewerPanel;
import org.ow2.orchestra.console.GWTConsole.client.Tab.PTab;
import org.ow2.orchestra.console.GWTConsole.client.TabLayoutPanel.PTabLayoutPanel;

/**
 * PListInstanceActivity is the presenter of the instance activity tab: the activities of one
 * instance in a table and the process diagram coloured by their states.
 */
public class PListInstanceActivity extends PresenterIF {
    /**
     * The view of the instance activity page
     */
    private VListInstanceActivity view;

    /**
     * The instance id, also the key of the tab.
     */
    private final String instanceId;

    /**
     * The handler registration for the view refresh event. Useful when destroying this presenter.
     */
    private HandlerRegistration handlerRegistration;

    /**
     * The presenter of the activity table. Each load also colours the diagram.
     */
    private final PListInstanceActivitiesCellTable pInstanceActivitiesCellTable;

    /**
     * Opens, or selects when already open, the activity tab of an instance.
     *
     * @param pTabLayoutPanel The tab container.
     */
    public PListInstanceActivity(PTabLayoutPanel pTabLayoutPanel, String instanceId) {
        this.instanceId = instanceId;
        VListInstanceActivity vListInstanceActivity = new VListInstanceActivity();
        bindingView(vListInstanceActivity);
        setDebugID();

        // Instantiate sub presenters
        view.getPager().setDisplay(view.getInstanceActivitiesCellTable());
        PProcessViewerPanel processViewerPanel = new PProcessViewerPanel(null, instanceId, view, pTabLayoutPanel);
        pInstanceActivitiesCellTable = new PListInstanceActivitiesCellTable(instanceId, pTabLayoutPanel,
                view.getInstanceActivitiesCellTable(), "instanceActivitiesCellTable-" + instanceId,
                processViewerPanel);

        // Registered before addTab: when the tab is already open, addTab destroys this presenter,
        // which removes the handler again.
        addListeners();
        pTabLayoutPanel.addTab(instanceId, instanceId, PTab.Type.LIST_INSTANCE_ACTIVITY, vListInstanceActivity, this);
    }

    @Override
    protected void bindingView(Object view) {
        this.view = (VListInstanceActivity) view;
    }

    @Override
    protected void addListeners() {
        handlerRegistration = ConsoleEventBus.getEventBus().addHandler(ViewRefreshEvent.TYPE, new ViewRefreshHandler() {
            public void onRefresh(ViewRefreshEvent viewRefreshEvent) {
                // The definition of an instance's process does not change: reloading the table
                // recolours the diagram.
                if (instanceId.equals(viewRefreshEvent.getElementId())
                        && viewRefreshEvent.getElementType() == PTab.Type.LIST_INSTANCE_ACTIVITY) {
                    pInstanceActivitiesCellTable.refresh();
                }
            }
        });
    }

    @Override
    protected void setDebugID() {
        // The table's debug id is set by its presenter.
        view.getPager().ensureDebugId("instanceActivitiesPager-" + instanceId);
        view.getProcessCanvas().ensureDebugId("instanceCanvas-" + instanceId);
        view.getButtonsPanel().getWidget(0).ensureDebugId("instanceViewBpmn-" + instanceId);
        view.getButtonsPanel().getWidget(1).ensureDebugId("instanceViewDiagram-" + instanceId);
        view.getButtonsPanel().getWidget(2).ensureDebugId("instanceViewActivities-" + instanceId);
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
}
