package org.ow2.orchestra.console.GWTConsole.client.Commons.celltable;

import com.google.gwt.user.cellview.client.SimplePager;

/**
 * Pager of the console's cell tables. Presenters call setDisplay and ensureDebugId on it.
 */
public class ConsolePager extends SimplePager {
}
