/*
 * Shows a process in two forms, a Flash BPMN viewer and a ProcessCanvasViewer, inside a deck panel
 * switched by three radio buttons. The constructor wires the radios and shows deck index 1. With a
 * process id it loads data at once; with an instance id it first asks the server for the owning
 * process id. refreshProcessView fetches the activity list for the canvas and the serialized model
 * for the Flash object. instanceData, recorded by setInstanceData, is embedded when the Flash
 * markup is first built, and RefreshDoneEvent follows each render or deck switch.
 */
package org.ow2.orchestra.console.GWTConsole.client.ProcessDetails;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.RadioButton;

import java.util.List;

import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.common.gwt.utils.client.ui.popup.Popup;
import org.ow2.orchestra.console.GWTConsole.client.ConsoleEventBus;
import org.ow2.orchestra.console.GWTConsole.client.Event.RefreshDoneEvent;
import org.ow2.orchestra.console.GWTConsole.client.Event.SuspendTimerEvent;
import org.ow2.orchestra.console.GWTConsole.client.ListInstance.MInstance;
import org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity.MInstanceActivity;
import org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity.MProcessActivity;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServices;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServicesAsync;
import org.ow2.orchestra.console.GWTConsole.client.Tab.PTab;
import org.ow2.orchestra.console.GWTConsole.client.TabLayoutPanel.PTabLayoutPanel;

public class PProcessViewerPanel {
    /**
     * The service to call the server (GWT server side)
     */
    private final OrchestraManagementServicesAsync orchestramanagement = GWT
            .create(OrchestraManagementServices.class);

    /**
     * The shared view; PListProcessActivity passes its VListProcessActivity here.
     */
    private final VProcessDetailsIF view;

    /**
     * Not final because, when an instanceId is given, the getInstance answer replaces it before
     * any data is loaded.
     */
    private String processId;

    /**
     * Null selects process mode; it also chooses the viewer id.
     */
    private final String instanceId;

    private final PTabLayoutPanel pTabLayoutPanel;

    /**
     * URL-encoded activity states from setInstanceData; while null, no instanceData parameter is
     * added to the Flash markup.
     */
    private String instanceData;

    public PProcessViewerPanel(final String processId, final String instanceId, final VProcessDetailsIF view, final PTabLayoutPanel pTabLayoutPanel) {
        this.view = view;
        this.processId = processId;
        this.instanceId = instanceId;
        this.pTabLayoutPanel = pTabLayoutPanel;

        // Switch the deck panel to the widget selected by the radio buttons
        FlowPanel buttonsPanel = view.getButtonsPanel();
        // Reacts only to a radio turning on, and uses its form value as the deck index; a form
        // value that is not an integer makes parseInt throw.
        ValueChangeHandler<Boolean> valueChangeHandler = new ValueChangeHandler<Boolean>() {
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                if (event.getValue()) {
                    int index = Integer.parseInt(((RadioButton) event.getSource()).getFormValue());
                    view.getDeckPanel().showWidget(index);
                    /**
                     * The Event RefreshDoneEvent is fired at the end of this presenter to notify that we have finished to regenerate
                     * the view. 
                     */
                    ConsoleEventBus.getEventBus().fireEvent(new RefreshDoneEvent());
                }
            }
        };
        // Starts on deck widget 1 before any data has arrived.
        view.getDeckPanel().showWidget(1);
        // The panel must hold RadioButtons at indexes 0 to 2, or these casts fail. The first one,
        // for the BPMN view, stays hidden until a non-empty model arrives.
        RadioButton firstRadio = (RadioButton) buttonsPanel.getWidget(0);
        firstRadio.addValueChangeHandler(valueChangeHandler);
        firstRadio.setVisible(false);
        RadioButton secondRadio = (RadioButton) buttonsPanel.getWidget(1);
        secondRadio.addValueChangeHandler(valueChangeHandler);
        RadioButton thirdRadio = (RadioButton) buttonsPanel.getWidget(2);
        thirdRadio.addValueChangeHandler(valueChangeHandler);

        // Get the processId from the instance
        if (instanceId != null) {
            orchestramanagement.getInstance(this.instanceId, new AsyncCallback<MInstance>() {
                public void onSuccess(MInstance instance) {
                    // The process id is only known here, so refreshing must wait for this answer;
                    // on failure nothing is ever loaded.
                    PProcessViewerPanel.this.processId = instance.getProcessId();
                    refreshProcessView();
                }

                public void onFailure(Throwable caught) {
                    GWT.log("PProcessViewerPanel - getProcessId : onFailure : " + caught.getMessage());
                    if (caught instanceof OrchestraGwtException)
                        Popup.show((OrchestraGwtException) caught);
                    else
                        Popup.showError("Unable to access to Orchestra !", caught.getMessage());
                }
            });
        } else {
            refreshProcessView();
        }
    }

    /**
     * Fires two independent calls whose answers may arrive in either order, one feeding the canvas
     * and one feeding the Flash viewer.
     */
    public void refreshProcessView() {
        // Get process activities list
        orchestramanagement.getProcessActivities(processId, new AsyncCallback<List<MProcessActivity>>() {
            public void onSuccess(List<MProcessActivity> mProcessActivityList) {
                PProcessViewerPanel.this.setProcessData(mProcessActivityList);
            }

            public void onFailure(Throwable caught) {
                GWT.log("PProcessViewerPanel - getProcessActivities: onFailure : " + caught.getMessage());
                if (caught instanceof OrchestraGwtException)
                    Popup.show((OrchestraGwtException) caught);
                else
                    Popup.showError("Unable to access to Orchestra !", caught.getMessage());
            }
        });
        // Get BPMN data
        orchestramanagement.getSerializedDesignerModel(processId, new AsyncCallback<String>() {
            public void onSuccess(String result) {
                PProcessViewerPanel.this.setSerializedBPMNModel(result);
            }

            public void onFailure(Throwable caught) {
                GWT.log("Process view - getDesignerModel: onFailure : " + caught.getMessage());
                // don't do anything if the view doesn't exist anymore
                if (pTabLayoutPanel.tabAlreadyExists(processId, PTab.Type.LIST_PROCESS_ACTIVITY) != -1) {
                    ConsoleEventBus.getEventBus().fireEvent(new SuspendTimerEvent(true));
                    if (caught instanceof OrchestraGwtException)
                        Popup.show((OrchestraGwtException) caught);
                    else
                        Popup.showError("Unable to access to Orchestra !", caught.getMessage());
                }
            }
        });
    }

    /**
     * For example, instanceId "42" gives "instance-view-42", and a null instanceId with processId
     * "p1" gives "process-view-p1". The same value is the object id, the embed name and the JSNI
     * lookup key.
     */
    private String getBPMNViewerId() {
        return instanceId != null ? "instance-view-" + instanceId : "process-view-" + processId;
    }

    /**
     * A null or empty model hides the BPMN radio. Otherwise the radio is shown and selected with
     * events fired, which switches the deck through the value change handler. The markup is built
     * only while the HTML is empty; later models go to the existing Flash object.
     */
    public void setSerializedBPMNModel(String serializedBPMNModel) {
        HTML htmlPanel = view.getBpmnContent();

        if (serializedBPMNModel == null || "".equals(serializedBPMNModel)) {
            // Remove the radio button to the BPMN view cause we can't see it
            view.getButtonsPanel().getWidget(0).setVisible(false);
        } else {
            if (!view.getButtonsPanel().getWidget(0).isVisible()) {
                // Add the radio button to the BPMN view cause we can see it
                view.getButtonsPanel().getWidget(0).setVisible(true);
                ((RadioButton) view.getButtonsPanel().getWidget(0)).setValue(true, true);
            }

            if (htmlPanel.getHTML().isEmpty()) {
                // Encoded so the model can sit inside the FlashVars query string; instanceData was
                // already encoded when it was stored.
                String urlEncodedResult = URL.encodeQueryString(serializedBPMNModel);
                // Fixed when the markup is built: a client height of 900 gives 700px, and later
                // window resizes do not change it.
                int height = Window.getClientHeight() - 200;
                htmlPanel.setHTML(
                        "<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\" id=\""
                        + getBPMNViewerId()
                        + "\"  width=\"100%\" height=\""
                        + height+"px"
                        + "\""
                        + " codebase=\"http://fpdownload.macromedia.com/get/flashplayer/current/swflash.cab\">"
                        + "<param name=\"movie\" value=\"console.swf\" />"
                        + "<param name=\"FlashVars\" value=\"data="
                        + urlEncodedResult
                        + (instanceData != null ? "&instanceData=" + instanceData : "")
                        + "\"/>"
                        + " <embed src=\"console.swf\" FlashVars=\"data="
                        + urlEncodedResult
                        + (instanceData != null ? "&instanceData=" + instanceData : "")
                        + "\""
                        + " name=\""
                        + getBPMNViewerId()
                        + "\""
                        + " type=\"application/x-shockwave-flash\" wmode=\"opaque\""
                        + " pluginspage=\"http://www.adobe.com/go/getflashplayer\" width=\"100%\" height=\""
                        + height+"px"
                        + "\">"
                        +"</object>"
                        );
            } else {
                // The JSNI call can throw if the Flash object lacks the called methods, so the
                // error is reported and the timer suspended.
                try {
                    setProcessDataInBPMNView(serializedBPMNModel, getBPMNViewerId());
                } catch (Exception caught) {
                    GWT.log("Process view - getDesignerModel: onFailure : " + caught.getMessage());
                    ConsoleEventBus.getEventBus().fireEvent(new SuspendTimerEvent(true));
                    Popup.showError("Unable to access to Orchestra !", caught.getMessage());
                }
            }
        }

        /**
         * The Event RefreshDoneEvent is fired at the end of this presenter to notify that we have finished to regenerate the
         * view. 
         */
        ConsoleEventBus.getEventBus().fireEvent(new RefreshDoneEvent());
    }

    /**
     * Looks up the viewer by name on the document and does nothing if it is absent. It passes the
     * model, asks the viewer to redraw, then sets a variable and calls Play.
     */
    private native void setProcessDataInBPMNView(String data, String viewerId) /*-{
		var flash = $doc[viewerId];
		if (flash) {
			var result = {
				'data': data
			};
			flash.setProcessData(result);
			flash.ensureViewReflectsNewData(result);
			flash.SetVariable("/:jsMethodCalledFromJSToInitializeFlashOnly", "");
			flash.Play();
		}
    }-*/;

    /**
     * Receives the raw, unencoded state string; it does nothing until the Flash object exists.
     */
    private native void setInstanceDataInBPMNView(String instanceData, String viewerId) /*-{
		var flash = $doc[viewerId];
		if (flash) {
			flash.setInstanceData(instanceData, true);
		}
    }-*/;

    /**
     * Only the canvas is updated; the Flash viewer gets its model through setSerializedBPMNModel.
     */
    public void setProcessData(List<MProcessActivity> mProcessActivityList) {
        // Initialize with default data
        view.getProcessCanvas().setData(mProcessActivityList);
    }

    /**
     * Each activity adds name#state##, so activities A in state S1 and B in state S2 give
     * "A#S1##B#S2##"; an empty list gives "". The canvas gets the list as is, and the Flash viewer
     * gets the string.
     */
    public void setInstanceData(List<MInstanceActivity> instanceActivities) {
        view.getProcessCanvas().setInstanceData(instanceActivities);
		String data = "";
		for(MInstanceActivity activity : instanceActivities) {
			data += activity.getInstanceActivityName() + "#" + activity.getInstanceActivityState() + "##";
		}
		// Kept for the Flash object when it is built later, encoded as the model is.
		instanceData = URL.encodeQueryString(data);

        // If the Flash object is not built yet this call has no effect, and the stored
        // instanceData is used once the markup is created.
        setInstanceDataInBPMNView(data, getBPMNViewerId());
    }

}
