package org.ow2.orchestra.console.GWTConsole.client.Commons.celltable;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.DateTimeFormat.PredefinedFormat;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import java.util.Date;

/**
 * Cell showing a date and time in a div whose id is "gwt-debug-" + debugPrefix + "-" + column +
 * "-" + row. A null date gives an empty div.
 */
public class NullableDateCell extends AbstractCell<Date> {

	private static final DateTimeFormat FORMAT = DateTimeFormat.getFormat(PredefinedFormat.DATE_TIME_MEDIUM);

	private final String debugPrefix;

	public NullableDateCell(String debugPrefix) {
		this.debugPrefix = debugPrefix;
	}

	@Override
	public void render(Context context, Date value, SafeHtmlBuilder sb) {
		sb.appendHtmlConstant("<div id=\"gwt-debug-" + SafeHtmlUtils.htmlEscape(debugPrefix) + "-" + context.getColumn()
				+ "-" + context.getIndex() + "\">");
		if (value != null) {
			sb.appendEscaped(FORMAT.format(value));
		}
		sb.appendHtmlConstant("</div>");
	}
}
