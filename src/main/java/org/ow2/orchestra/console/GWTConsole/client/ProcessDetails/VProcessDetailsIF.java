/*
 * Lists the widgets PProcessViewerPanel works with: the HTML host for the BPMN viewer, the canvas,
 * the radio-button panel and the deck those radios switch.
 */
package org.ow2.orchestra.console.GWTConsole.client.ProcessDetails;

import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;

public interface VProcessDetailsIF {
    
    // Getters
    public HTML getBpmnContent();
    public ProcessCanvasViewer getProcessCanvas();
    /**
     * PProcessViewerPanel expects RadioButtons at indexes 0 to 2 of this panel.
     */
    public FlowPanel getButtonsPanel();
    public DeckPanel getDeckPanel();
}
