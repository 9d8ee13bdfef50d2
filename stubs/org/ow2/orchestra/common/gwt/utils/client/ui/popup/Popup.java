/*
 * Stand-in for the common GWT utils' error popup (that library can't be had): a dialog box with
 * a message, its details and a Close button. Debug ids: errorPopup, errorPopup-message,
 * errorPopup-details, errorPopup-close.
 */
package org.ow2.orchestra.common.gwt.utils.client.ui.popup;

import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

public final class Popup {

  private Popup() {
  }

  /**
   * Shows the exception's message and details.
   */
  public static void show(final OrchestraGwtException e) {
    open("Error", e.getMessage(), e.getDetails());
  }

  /**
   * Shows a message under a title.
   */
  public static void showError(final String title, final String message) {
    open(title, message, null);
  }

  private static void open(final String title, final String message, final String details) {
    final DialogBox box = new DialogBox();
    box.setText(title);
    box.setGlassEnabled(true);
    VerticalPanel panel = new VerticalPanel();
    Label messageLabel = new Label(message);
    messageLabel.ensureDebugId("errorPopup-message");
    panel.add(messageLabel);
    if (details != null) {
      ScrollPanel scroll = new ScrollPanel(new HTML("<pre>" + SafeHtmlUtils.htmlEscape(details) + "</pre>"));
      scroll.setSize("600px", "300px");
      scroll.ensureDebugId("errorPopup-details");
      panel.add(scroll);
    }
    Button close = new Button("Close", new ClickHandler() {
      public void onClick(final ClickEvent event) {
        box.hide();
      }
    });
    close.ensureDebugId("errorPopup-close");
    panel.add(close);
    box.setWidget(panel);
    box.ensureDebugId("errorPopup");
    box.center();
  }
}
