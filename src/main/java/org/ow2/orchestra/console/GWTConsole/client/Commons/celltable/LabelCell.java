package org.ow2.orchestra.console.GWTConsole.client.Commons.celltable;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

/**
 * Cell showing a string in a div whose id is "gwt-debug-" + debugPrefix + "-" + column + "-" + row.
 * A null value gives an empty div.
 */
public class LabelCell extends AbstractCell<String> {

	/**
	 * true: the text wraps, long words included; false: the text stays on one line.
	 */
	private final boolean wordWrap;

	/**
	 * true: the value is written as HTML; false: it is escaped and shown as plain text.
	 */
	private final boolean html;

	private final String debugPrefix;

	/**
	 * Plain text on one line.
	 */
	public LabelCell(String debugPrefix) {
		this(false, false, debugPrefix);
	}

	/**
	 * @param wordWrap true to let the text wrap, false to keep it on one line
	 * @param html true to write the value as HTML, false to show it as plain text
	 */
	public LabelCell(boolean wordWrap, boolean html, String debugPrefix) {
		this.wordWrap = wordWrap;
		this.html = html;
		this.debugPrefix = debugPrefix;
	}

	@Override
	public void render(Context context, String value, SafeHtmlBuilder sb) {
		sb.appendHtmlConstant("<div id=\"gwt-debug-" + SafeHtmlUtils.htmlEscape(debugPrefix) + "-" + context.getColumn()
				+ "-" + context.getIndex() + "\" style=\""
				+ (wordWrap ? "white-space:normal;word-wrap:break-word;" : "white-space:nowrap;") + "\">");
		if (value != null) {
			if (html) {
				sb.appendHtmlConstant(value);
			} else {
				sb.appendEscaped(value);
			}
		}
		sb.appendHtmlConstant("</div>");
	}
}
