package org.ow2.orchestra.console.GWTConsole;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * The process activities tab: the diagram drawn at the process's size, and the activity table
 * after switching the deck to it.
 */
class ProcessActivitiesIT extends BrowserTestBase {

  @Test
  void showsTheDiagramAndTheActivities() throws Exception {
    String name = deployProcess("<flow name='outer'><sequence name='main'><receive name='get' operation='op' createInstance='yes'/>"
        + "<flow name='both'><links><link name='l1'/></links>"
        + "<assign name='first'><sources><source linkName='l1'/></sources></assign>"
        + "<empty name='second'><targets><target linkName='l1'/></targets></empty></flow>"
        + "<if name='choice'><condition>true()</condition><empty name='then'/>"
        + "<elseif><condition>false()</condition><empty name='elif'/></elseif><else><empty name='other'/></else></if>"
        + "<scope name='inner'><faultHandlers><catchAll><empty name='oops'/></catchAll></faultHandlers>"
        + "<wait name='pause'><for>'PT1S'</for></wait></scope></sequence></flow>");
    clickProcessAction(name, "activities");
    // the diagram, where a flow holds a flow with a link, is shown first, its canvas sized to the
    // process rather than the default 300x150
    wait.until(d -> d.findElements(By.tagName("canvas")).stream().anyMatch(c -> c.isDisplayed()
        && !"300".equals(c.getAttribute("width")) && !"150".equals(c.getAttribute("height"))));
    byDebugId("processActivity-activitiesRadio-label").click();
    String cell = "//div[starts-with(@id,'gwt-debug-processActivitiesCellTable-') and text()='%s']";
    for (String activity : new String[] {"main", "get", "both", "first", "second", "choice", "elif", "inner", "oops",
        "pause", "FLOW", "WAIT"}) {
      wait.until(d -> d.findElement(By.xpath(String.format(cell, activity))).isDisplayed());
    }
  }

  @Test
  void handlerColumnEndsTheDiagram() throws Exception {
    // the process box, as wide as its name, is wider than its activity: the handler drawn beside it
    // still fits, its right border on the canvas's last column
    String name = deployProcess("<faultHandlers><catchAll><empty name='h'/></catchAll></faultHandlers><empty name='e'/>");
    clickProcessAction(name, "activities");
    WebElement canvas = wait.until(d -> d.findElements(By.tagName("canvas")).stream()
        .filter(c -> c.isDisplayed() && !"300".equals(c.getAttribute("width"))).findFirst().orElse(null));
    Long red = (Long) driver.executeScript("var c = arguments[0];"
        + " return c.getContext('2d').getImageData(c.width - 1, 35, 1, 1).data[0];", canvas);
    assertTrue(red < 160, "red " + red);
  }
}
