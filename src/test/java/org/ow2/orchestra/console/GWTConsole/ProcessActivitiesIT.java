package org.ow2.orchestra.console.GWTConsole;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;

/**
 * The process activities tab: the diagram drawn at the process's size, and the activity table
 * after switching the deck to it.
 */
class ProcessActivitiesIT extends BrowserTestBase {

  @Test
  void showsTheDiagramAndTheActivities() throws Exception {
    String name = deployProcess("<sequence name='main'><receive name='get' operation='op' createInstance='yes'/>"
        + "<flow name='both'><links><link name='l1'/></links>"
        + "<assign name='first'><sources><source linkName='l1'/></sources></assign>"
        + "<empty name='second'><targets><target linkName='l1'/></targets></empty></flow>"
        + "<if name='choice'><condition>true()</condition><empty name='then'/>"
        + "<elseif><condition>false()</condition><empty name='elif'/></elseif><else><empty name='other'/></else></if>"
        + "<scope name='inner'><faultHandlers><catchAll><empty name='oops'/></catchAll></faultHandlers>"
        + "<wait name='pause'><for>'PT1S'</for></wait></scope></sequence>");
    clickProcessAction(name, "activities");
    // the diagram is shown first, its canvas sized to the process rather than the default 300x150
    wait.until(d -> d.findElements(By.tagName("canvas")).stream().anyMatch(c -> c.isDisplayed()
        && !"300".equals(c.getAttribute("width")) && !"150".equals(c.getAttribute("height"))));
    byDebugId("processActivity-activitiesRadio-label").click();
    String cell = "//div[starts-with(@id,'gwt-debug-processActivitiesCellTable-') and text()='%s']";
    for (String activity : new String[] {"main", "get", "both", "first", "second", "choice", "elif", "inner", "oops",
        "pause", "FLOW", "WAIT"}) {
      wait.until(d -> d.findElement(By.xpath(String.format(cell, activity))).isDisplayed());
    }
  }
}
