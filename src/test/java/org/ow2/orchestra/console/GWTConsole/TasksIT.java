/*
 * Walks one human task through the browser. It deploys a process that stops at a people activity
 * with a uniquely named task and one potential owner, and starts an instance by message. It then
 * finds the task's row in the Tasks table, opens its details and checks the status after each
 * action.
 */
package org.ow2.orchestra.console.GWTConsole;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;

/**
 * The Tasks tab: a task of a peopleActivity walked from READY through claim, start and complete
 * in its details panel.
 */
class TasksIT extends BrowserTestBase {

  @Test
  void claimStartAndCompleteATask() throws Exception {
    // The nanoTime suffix keeps the task name unique, so the row found by its text belongs to this
    // run.
    String task = "task" + System.nanoTime();
    String name = deployProcess("<sequence><receive name='get' operation='op' createInstance='yes'/>"
        + "<extensionActivity><b4p:peopleActivity xmlns:b4p='urn:b4p' xmlns:htd='urn:htd' name='approve'>"
        + "<htd:task><htd:presentationElements><htd:name>" + task + "</htd:name><htd:subject>Check it</htd:subject>"
        + "</htd:presentationElements><htd:peopleAssignments><htd:potentialOwners><htd:from><htd:literal>"
        + "<htd:organizationalEntity><htd:users><htd:user>alice</htd:user></htd:users></htd:organizationalEntity>"
        + "</htd:literal></htd:from></htd:potentialOwners></htd:peopleAssignments></htd:task>"
        + "</b4p:peopleActivity></extensionActivity><empty name='after'/></sequence>");
    sendMessage(name, "{urn:it}pt", "op", "<m/>");
    byDebugId("tab-LIST_TASKS-tasks").click();
    By info = By.xpath("//div[text()='" + task + "']/ancestor::tr[1]//span[starts-with(@id,'gwt-debug-listTasks-info-')]");
    // The row may sit on a later page, so the pager is clicked until the info icon shows.
    clickPaged(info, "listTasksPager");
    waitForStatus("ready");
    byDebugId("taskDetails-claim").click();
    waitForStatus("reserved");
    // Claiming makes the only potential owner, alice, the actual owner.
    wait.until(d -> "alice".equals(byDebugId("taskDetails-actualOwner").getText()));
    byDebugId("taskDetails-start").click();
    waitForStatus("in_progress");
    byDebugId("taskDetails-completeText").sendKeys("approved");
    byDebugId("taskDetails-complete").click();
    waitForStatus("completed");
    // Uses findElement, not byDebugId, because the button is expected to be hidden and a
    // visibility wait would time out.
    assertFalse(driver.findElement(By.id("gwt-debug-taskDetails-complete")).isDisplayed());
  }

  private void waitForStatus(String status) {
    // Polls the status label until its text matches, since the label changes only after the
    // action's call returns.
    wait.until(d -> status.equals(byDebugId("taskDetails-status").getText()));
  }
}
