package org.ow2.orchestra.console.GWTConsole.client.Commons.celltable;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.AbstractImagePrototype;

/**
 * Action icon of a row. It shows the enabled image when isActive answers true, the disabled one
 * otherwise, and calls execute on every click: execute checks isActive itself where it must.
 */
public abstract class ImageActionCell<T> extends AbstractCell<T> {

	private final ImageResource resource;

	private final ImageResource disabledResource;

	private final String title;

	private final String debugId;

	public ImageActionCell(ImageResource resource, ImageResource disabledResource, String title, String debugId) {
		// Only "click" events reach onBrowserEvent.
		super("click");
		this.resource = resource;
		this.disabledResource = disabledResource;
		this.title = title;
		this.debugId = debugId;
	}

	public abstract void execute(T object);

	public abstract boolean isActive(T object);

	/**
	 * The span's id is "gwt-debug-" + debugId + "-" + row; its cursor is a pointer only while the
	 * action is active.
	 */
	@Override
	public void render(Context context, T value, SafeHtmlBuilder sb) {
		// An empty row renders nothing.
		if (value == null) {
			return;
		}
		boolean active = isActive(value);
		sb.appendHtmlConstant("<span id=\"gwt-debug-" + SafeHtmlUtils.htmlEscape(debugId) + "-" + context.getIndex()
				+ "\" title=\"" + SafeHtmlUtils.htmlEscape(title) + "\" style=\"cursor:" + (active ? "pointer" : "default")
				+ "\">");
		sb.append(AbstractImagePrototype.create(active ? resource : disabledResource).getSafeHtml());
		sb.appendHtmlConstant("</span>");
	}

	@Override
	public void onBrowserEvent(Context context, Element parent, T value, NativeEvent event,
			ValueUpdater<T> valueUpdater) {
		super.onBrowserEvent(context, parent, value, event, valueUpdater);
		if (value != null && "click".equals(event.getType())) {
			execute(value);
		}
	}
}
