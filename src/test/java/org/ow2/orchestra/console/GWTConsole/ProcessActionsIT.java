package org.ow2.orchestra.console.GWTConsole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;

/**
 * The action icons of the process tab: retire, activate, undeploy and remove a deployed process,
 * each change showing in the list without a reload, each icon enabled (pointer cursor) only in the
 * states that allow it; a failed deploy answers its exception.
 */
class ProcessActionsIT extends BrowserTestBase {

  private static final String PREFIX = "processCellTable";

  @Test
  void retireActivateUndeployRemove() throws Exception {
    String name = deployProcess("<sequence name='main'><empty name='nothing'/></sequence>");
    wait.ignoring(StaleElementReferenceException.class);
    int row = wait.until(d -> rowOf(name));

    waitForState(row, "active");
    assertIcons(row, true, false, true, false);

    click("suspend", row);
    waitForState(row, "retired");
    assertIcons(row, false, true, true, false);

    click("resume", row);
    waitForState(row, "active");
    assertIcons(row, true, false, true, false);

    click("undeploy", row);
    waitForState(row, "undeployed");
    assertIcons(row, false, false, false, true);

    click("remove", row);
    wait.until(d -> rowOf(name) == null);
  }

  /** A deploy that fails answers the OrchestraGwtException, which the console shows in its popup. */
  @Test
  void failedDeployAnswersTheException() throws Exception {
    String answer = deploy("not a bar".getBytes(StandardCharsets.UTF_8));
    assertTrue(answer.startsWith("//EX") && answer.contains("OrchestraGwtException"), answer);
  }

  /** The row showing the process of that name (the Name column is column 1), or null. */
  private Integer rowOf(String name) {
    for (WebElement cell : driver.findElements(By.cssSelector("[id^='gwt-debug-" + PREFIX + "-1-']"))) {
      if (cell.getText().equals(name)) {
        String id = cell.getAttribute("id");
        return Integer.valueOf(id.substring(id.lastIndexOf('-') + 1));
      }
    }
    return null;
  }

  /** The State column is column 6. */
  private void waitForState(int row, String state) {
    wait.until(d -> state.equals(byDebugId(PREFIX + "-6-" + row).getText()));
  }

  /** The table is redrawn on every refresh, so a stale icon is looked up again. */
  private void click(String action, int row) {
    wait.until(d -> {
      byDebugId(PREFIX + "-" + action + "-" + row).click();
      return true;
    });
  }

  private void assertIcons(int row, boolean suspend, boolean resume, boolean undeploy, boolean remove) {
    assertEquals(suspend, enabled("suspend", row), "suspend");
    assertEquals(resume, enabled("resume", row), "resume");
    assertEquals(undeploy, enabled("undeploy", row), "undeploy");
    assertEquals(remove, enabled("remove", row), "remove");
  }

  private boolean enabled(String action, int row) {
    return "pointer".equals(wait.until(d -> byDebugId(PREFIX + "-" + action + "-" + row).getCssValue("cursor")));
  }
}
