package org.ow2.orchestra.console.GWTConsole.client.TabLayoutPanel;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import org.ow2.orchestra.console.GWTConsole.client.Commons.PresenterIF;
import org.ow2.orchestra.console.GWTConsole.client.Tab.PTab;

/**
 * The console's tab panel. A tab is keyed by its element id and its type; a key is open at most
 * once. Each tab header has the debug id "tab-" + type + "-" + elementId, and the close button of
 * a closable tab that id + "-close".
 */
public class PTabLayoutPanel extends TabLayoutPanel {

	/**
	 * The open tabs, in no particular order: a tab's index is the index of its view.
	 */
	private final List<PTab> tabs = new ArrayList<PTab>();

	public PTabLayoutPanel() {
		super(2.5, Unit.EM);
	}

	/**
	 * Opens a closable tab and selects it. If the key is already open, that tab is selected and
	 * the given presenter is destroyed.
	 */
	public void addTab(String elementId, String title, PTab.Type type, Widget view, PresenterIF presenter) {
		addTab(elementId, title, type, view, presenter, true);
	}

	/**
	 * Opens a tab. A closable tab is selected once added; a fixed one (closable false, the
	 * console's own tabs) has no close button and leaves the selection as it is. If the key is
	 * already open, that tab is selected and the given presenter (which may be null) destroyed.
	 */
	public void addTab(final String elementId, String title, final PTab.Type type, Widget view,
			PresenterIF presenter, boolean closable) {
		int index = tabAlreadyExists(elementId, type);
		if (index != -1) {
			selectTab(index);
			if (presenter != null) {
				presenter.destroy();
			}
			return;
		}
		tabs.add(new PTab(elementId, type, view, presenter));

		String debugId = "tab-" + type + "-" + elementId;
		HorizontalPanel header = new HorizontalPanel();
		header.add(new Label(title));
		if (closable) {
			Anchor close = new Anchor("\u00d7");
			close.ensureDebugId(debugId + "-close");
			close.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					removeTab(elementId, type);
				}
			});
			header.add(close);
		}
		header.ensureDebugId(debugId);
		add(view, header);
		if (closable) {
			selectTab(view);
		}
	}

	/**
	 * Closes the tab of this key, if open, and destroys its presenter.
	 */
	public void removeTab(String elementId, PTab.Type type) {
		int index = tabAlreadyExists(elementId, type);
		if (index == -1) {
			return;
		}
		PTab tab = getTab(index);
		tabs.remove(tab);
		remove(index);
		if (tab.getPresenter() != null) {
			tab.getPresenter().destroy();
		}
	}

	/**
	 * @return the index of the tab of this key, or -1 when it is not open
	 */
	public int tabAlreadyExists(String elementId, PTab.Type type) {
		for (PTab tab : tabs) {
			if (tab.getElementId().equals(elementId) && tab.getType() == type) {
				return getWidgetIndex(tab.getView());
			}
		}
		return -1;
	}

	/**
	 * @return the selected tab, or null when there is none
	 */
	public PTab getSelectedTab() {
		int index = getSelectedIndex();
		return index == -1 ? null : getTab(index);
	}

	private PTab getTab(int index) {
		Widget view = getWidget(index);
		for (PTab tab : tabs) {
			if (tab.getView() == view) {
				return tab;
			}
		}
		return null;
	}
}
