/*
 * Checks the console's first screen right after the page loads: the titles of the two tabs, the
 * process table's eight column headers in their exact order, and the absence of the error popup.
 */
package org.ow2.orchestra.console.GWTConsole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * The console starts with its process tab and its Tasks tab, and no error popup.
 */
class ConsoleIT extends BrowserTestBase {

  @Test
  void showsTheProcessAndTasksTabs() {
    // byDebugId waits up to thirty seconds for the element to become visible, so these assertions
    // also wait for the application to load.
    assertEquals("Processes", byDebugId("tab-LIST_PROCESS-processes").getText());
    assertEquals("Tasks", byDebugId("tab-LIST_TASKS-tasks").getText());
    List<String> headers = byDebugId("processCellTable").findElements(By.cssSelector("thead th")).stream()
        .map(WebElement::getText).collect(Collectors.toList());
    assertEquals(List.of("UUID", "Name", "Namespace", "Version", "Deployment Date", "Undeployment Date", "State",
        "Actions"), headers);
    // Uses findElements instead of byDebugId, because waiting for an absent element would time out
    // instead of passing.
    assertTrue(driver.findElements(By.id("gwt-debug-errorPopup")).isEmpty());
  }
}
