/*
 * Extends the process details view contract with the activities table, its pager and the process
 * table. A single view can therefore serve both PListProcessActivity and PProcessViewerPanel.
 */
package org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity;

import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsoleCellTable;
import org.ow2.orchestra.console.GWTConsole.client.Commons.celltable.ConsolePager;
import org.ow2.orchestra.console.GWTConsole.client.ListProcess.MProcess;
import org.ow2.orchestra.console.GWTConsole.client.ProcessDetails.VProcessDetailsIF;

public interface VListProcessActivityIF extends VProcessDetailsIF {
    
    // Getters
    public ConsoleCellTable<MProcessActivity> getProcessActivitiesCellTable();
    /**
     * The presenter sets the activities table as this pager's display.
     */
    public ConsolePager getPager();
    public ConsoleCellTable<MProcess> getProcessCellTable();
}
