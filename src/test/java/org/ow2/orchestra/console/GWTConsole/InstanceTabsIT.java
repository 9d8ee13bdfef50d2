/*
 * Drives, in the browser, three tabs reached from a process row. openInstanceTab deploys a process
 * whose receive creates an instance that is then held at its invoke. It sends one message and
 * opens the instance list until the returned id shows in the first row. The tests then click row
 * icons and poll cell texts or canvas pixels.
 */
package org.ow2.orchestra.console.GWTConsole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;

/**
 * The instance list tab, the instance activities tab and the simulation tab, each opened from a
 * process row.
 */
class InstanceTabsIT extends BrowserTestBase {

  /** Starts an instance that waits on its invoke and opens the process's instance tab. */
  private String openInstanceTab() throws Exception {
    String name = deployProcess("<sequence><receive name='get' operation='op' createInstance='yes'/>"
        + "<invoke name='call' operation='op'/></sequence>");
    // The body answered by the message endpoint is taken as the new instance's id, and the wait
    // below relies on that.
    String instance = sendMessage(name, "{urn:it}pt", "op", "<m/>").body();
    clickProcessAction(name, "instances");
    wait.until(d -> instance.equals(instanceCell(0).getText()));
    return instance;
  }

  /** A cell of the first instance row. */
  private WebElement instanceCell(int column) {
    // Cell ids end in -column-row. The prefix match skips the part in between, and row 0 is the
    // first row.
    return driver.findElement(By.cssSelector("[id^='gwt-debug-instanceCellTable-'][id$='-" + column + "-0']"));
  }

  private Object js(String script, WebElement element) {
    return driver.executeScript(script, element);
  }

  @Test
  void instanceTabListsAndSuspends() throws Exception {
    openInstanceTab();
    // Column 2 holds the state. Stale references are ignored because the table is redrawn while it
    // loads.
    wait.ignoring(StaleElementReferenceException.class).until(d -> "running".equals(instanceCell(2).getText()));
    driver.findElement(By.cssSelector("[id^='gwt-debug-instanceCellTable-'][id$='-suspend-0']")).click();
    wait.until(d -> "suspended".equals(instanceCell(2).getText()));
  }

  @Test
  void instanceActivitiesTabShowsRowsAndDiagram() throws Exception {
    String instance = openInstanceTab();
    driver.findElement(By.cssSelector("[id^='gwt-debug-instanceCellTable-'][id$='-activities-0']")).click();
    WebElement canvas = byDebugId("instanceCanvas-" + instance);
    // A canvas element's default size is 300 by 150, so a changed size shows the diagram has been
    // sized and drawn.
    wait.until(d -> !Long.valueOf(300).equals(js("return arguments[0].width", canvas))
        && !Long.valueOf(150).equals(js("return arguments[0].height", canvas)));
    // Clicking the radio label switches the view from the diagram to the activity table.
    byDebugId("instanceViewActivities-" + instance + "-label").click();
    String cell = "//div[starts-with(@id,'gwt-debug-instanceActivitiesCellTable-" + instance + "-') and text()='%s']";
    // The table must show the invoke by name, plus at least one RUNNING and one FINISHED state.
    wait.until(d -> d.findElement(By.xpath(String.format(cell, "call"))).isDisplayed()
        && d.findElement(By.xpath(String.format(cell, "RUNNING"))).isDisplayed()
        && d.findElement(By.xpath(String.format(cell, "FINISHED"))).isDisplayed());
  }

  @Test
  void simulationStepsColourTheDiagram() throws Exception {
    String name = deployProcess("<flow><scope><sequence><receive name='get' operation='op' createInstance='yes'/>"
        + "<empty/></sequence></scope></flow>");
    clickProcessAction(name, "simulation");
    WebElement canvas = driver.findElement(By.cssSelector("canvas[id^='gwt-debug-simulationCanvas-']"));
    wait.until(d -> !Long.valueOf(300).equals(js("return arguments[0].width", canvas)));
    // toDataURL encodes the canvas pixels, so comparing two strings compares two drawings.
    String initial = (String) js("return arguments[0].toDataURL()", canvas);
    WebElement step = driver.findElement(By.cssSelector("[id^='gwt-debug-simulationStep-']"));
    String previous = initial;
    // process, flow, scope, sequence, get, empty, then all finished
    for (int i = 0; i < 7; i++) {
      // Each of the seven steps must change the drawing.
      step.click();
      String drawn = (String) js("return arguments[0].toDataURL()", canvas);
      assertNotEquals(previous, drawn, "step " + i);
      previous = drawn;
    }
    // An eighth step, with everything finished, must leave the drawing unchanged.
    step.click();
    assertEquals(previous, js("return arguments[0].toDataURL()", canvas));
    driver.findElement(By.cssSelector("[id^='gwt-debug-simulationReset-']")).click();
    // Reset must bring back exactly the first drawing.
    assertEquals(initial, js("return arguments[0].toDataURL()", canvas));
  }
}
