/*
 * Hands the template's step button, reset button and diagram canvas to the simulation presenter
 * through getters; it wires their clicks, sets their debug ids and draws activity states on the
 * canvas.
 */
package org.ow2.orchestra.console.GWTConsole.client.simulation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import org.ow2.orchestra.console.GWTConsole.client.ProcessDetails.ProcessCanvasViewer;

/**
 * View of the simulation tab, laid out by VProcessSimulation.ui.xml: the step and reset buttons
 * above the process diagram.
 */
public class VProcessSimulation extends Composite {
	private static MyUiBinder uiBinder = GWT.create(MyUiBinder.class);

	/**
	 * UiBinder fills these fields during createAndBindUi, matching each field name to a ui:field
	 * in the template.
	 */
	@UiField
	protected Button stepButton;
	@UiField
	protected Button resetButton;
	@UiField
	protected ProcessCanvasViewer processCanvas;

	@UiTemplate("VProcessSimulation.ui.xml")
	interface MyUiBinder extends UiBinder<Widget, VProcessSimulation> {
	}

	public VProcessSimulation() {
		// initWidget must run in the constructor, before this Composite is attached or its getters
		// used.
		initWidget(uiBinder.createAndBindUi(this));
	}

	public Button getStepButton() {
		return stepButton;
	}

	public Button getResetButton() {
		return resetButton;
	}

	public ProcessCanvasViewer getProcessCanvas() {
		return processCanvas;
	}
}
