/*
 * Binds the task details template to this composite and exposes each bound widget through a
 * getter. Another class can then write the task's values into the labels, read the completion text
 * and attach handlers to the seven action buttons. Nothing here reacts to events or keeps state
 * beyond the widget references.
 */
package org.ow2.orchestra.console.GWTConsole.client.userTask;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

/**
 * Details panel of the selected task, laid out by VTaskDetails.ui.xml: the task's fields and the
 * buttons of its actions. PListTasks fills the fields and shows the buttons.
 */
public class VTaskDetails extends Composite
{

    /**
     * The ui:field names in the named template must match the field names below, or binding fails.
     */
    @UiTemplate("VTaskDetails.ui.xml")
    interface MyUiBinder
        extends UiBinder<Widget, VTaskDetails>
    {
    }

    /**
     * GWT.create generates the binder when the module is compiled, and one static instance serves
     * every panel.
     */
    private static MyUiBinder uiBinder = GWT.create( MyUiBinder.class );

    @UiField
    Button start;

    @UiField
    Button complete;

    @UiField
    Button claim;

    @UiField
    Button stop;

    @UiField
    Button suspend;

    @UiField
    Button resume;

    @UiField
    Button release;

    /**
     * Holds the free text entered for completing a task. Only the widget is exposed, so reading
     * its value is left to the caller.
     */
    @UiField
    TextBox completeText;

    @UiField
    Label id;

    @UiField
    Label name;

    @UiField
    Label subject;

    @UiField
    Label description;

    @UiField
    Label actualOwner;

    @UiField
    Label potentialOwners;

    @UiField
    Label status;

    public VTaskDetails()
    {
        // Builds the widgets, fills every @UiField and makes the template's root this composite's
        // widget. Every getter returns null until this has run.
        initWidget( uiBinder.createAndBindUi( this ) );
    }

    public Button getStartButton()
    {
        return start;
    }

    public Button getCompleteButton()
    {
        return complete;
    }

    public Button getClaimButton()
    {
        return claim;
    }

    public Button getStopButton()
    {
        return stop;
    }

    public Button getSuspendButton()
    {
        return suspend;
    }

    public Button getResumeButton()
    {
        return resume;
    }

    public Button getReleaseButton()
    {
        return release;
    }

    public TextBox getCompleteTextBox()
    {
        return completeText;
    }

    /**
     * Returns the label widget, not its text, so the caller sets the text on it.
     */
    public Label getId()
    {
        return id;
    }

    public Label getName()
    {
        return name;
    }

    public Label getSubject()
    {
        return subject;
    }

    public Label getDescription()
    {
        return description;
    }

    public Label getActualOwner()
    {
        return actualOwner;
    }

    public Label getPotentialOwners()
    {
        return potentialOwners;
    }

    public Label getStatus()
    {
        return status;
    }
}
