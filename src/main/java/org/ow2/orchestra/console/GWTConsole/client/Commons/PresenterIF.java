package org.ow2.orchestra.console.GWTConsole.client.Commons;

/**
 * Base of the presenters that own a tab. The tab panel calls destroy() when the tab goes.
 */
public abstract class PresenterIF {

	protected abstract void bindingView(Object view);

	protected abstract void addListeners();

	protected abstract void setDebugID();

	/**
	 * Removes what the presenter registered. Nothing by default.
	 */
	public void destroy() {
	}
}
