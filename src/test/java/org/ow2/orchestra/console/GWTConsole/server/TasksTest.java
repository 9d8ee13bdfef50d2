/*
 * Drives human tasks through the servlet. Tasks come from peopleActivity elements built by
 * people() and are found by name with taskId, and their status is read through getTaskDetails.
 * statusRules walks the claim, start, stop, release, suspend and resume transitions and the calls
 * rejected in the wrong status. The second test completes a task so its instance finishes, then
 * exits and removes a second instance to show the task following it.
 */
package org.ow2.orchestra.console.GWTConsole.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity.MInstanceActivity;
import org.ow2.orchestra.console.GWTConsole.client.userTask.MTask;
import org.ow2.orchestra.console.GWTConsole.client.userTask.MTaskDetails;

/**
 * Human tasks, by RPC: the status rules, and the instance going on after complete.
 */
class TasksTest extends ServerTestBase {

  @Test
  void statusRules() throws Exception {
    // Each task name includes its process name, so taskId never picks up tasks that the other test
    // leaves on the shared engine.
    deploy("taskRules", people("taskRules task"));
    send("taskRules");
    String t = taskId("taskRules task");
    // Potential owners list the users and then the group, in the order written. A new task is
    // READY with no actual owner, and stop or complete from READY fails.
    MTaskDetails d = servlet.getTaskDetails(t);
    assertEquals("TASK", d.getType());
    assertEquals("READY", d.getStatus());
    assertEquals("Check it", d.getSubject());
    assertEquals("Read and approve", d.getDescription());
    assertEquals(List.of("alice", "bob", "staff"), d.getPotentialOwners());
    assertNull(d.getActualOwner());
    assertThrows(OrchestraGwtException.class, () -> servlet.stopTask(t));
    assertThrows(OrchestraGwtException.class, () -> servlet.completeTask(t, "done"));

    // Claiming sets an actual owner and RESERVED. Stop later returns IN_PROGRESS to RESERVED, and
    // release returns the task to READY and clears the owner.
    servlet.claimTask(t);
    assertEquals("RESERVED", status(t));
    assertEquals("alice", servlet.getTaskDetails(t).getActualOwner());
    servlet.startTask(t);
    assertEquals("IN_PROGRESS", status(t));
    servlet.stopTask(t);
    assertEquals("RESERVED", status(t));
    servlet.releaseTask(t);
    assertEquals("READY", status(t));
    assertNull(servlet.getTaskDetails(t).getActualOwner());
    // From READY, start goes straight to IN_PROGRESS without a claim.
    servlet.startTask(t);
    assertEquals("IN_PROGRESS", status(t));
    // Resume restores the status held before suspend: IN_PROGRESS here, READY after the release
    // below, and RESERVED after the claim.
    servlet.suspendTask(t);
    assertEquals("SUSPENDED", status(t));
    servlet.resumeTask(t);
    assertEquals("IN_PROGRESS", status(t));
    servlet.releaseTask(t);
    servlet.suspendTask(t);
    servlet.resumeTask(t);
    assertEquals("READY", status(t));
    servlet.claimTask(t);
    servlet.suspendTask(t);
    servlet.resumeTask(t);
    assertEquals("RESERVED", status(t));
    servlet.startTask(t);
    assertEquals("IN_PROGRESS", status(t));

    // IN_PROGRESS is not suspended, so resume fails, and claim is rejected once work has started.
    assertThrows(OrchestraGwtException.class, () -> servlet.resumeTask(t));
    assertThrows(OrchestraGwtException.class, () -> servlet.claimTask(t));
    assertThrows(OrchestraGwtException.class, () -> servlet.getTaskDetails("task-unknown"));
  }

  @Test
  void instanceGoesOnAfterCompleteExitAndRemove() throws Exception {
    // An empty follows the people activity, so the instance can finish only if completing the task
    // lets the sequence go on.
    deploy("taskRun", "<sequence name='s'>" + people("taskRun task") + "<empty name='after'/></sequence>");
    String i = send("taskRun");
    String t = taskId("taskRun task");
    servlet.startTask(t);
    // Completing from IN_PROGRESS sets COMPLETED and resumes the instance, which finishes with all
    // four activity instances FINISHED.
    servlet.completeTask(t, "approved");
    assertEquals("COMPLETED", status(t));
    assertEquals("finished", servlet.getInstance(i).getInstanceState());
    for (MInstanceActivity a : servlet.getInstanceActivities(i)) {
      assertEquals("FINISHED", a.getInstanceActivityState(), a.getInstanceActivityName());
    }
    assertEquals(4, servlet.getInstanceActivities(i).size(), "process, sequence, approve, after");
    assertThrows(OrchestraGwtException.class, () -> servlet.completeTask(t, "again"));

    // The second instance creates another task with the same name, and taskId takes the last
    // match, expected to be the new one.
    String j = send("taskRun");
    String t2 = taskId("taskRun task");
    // Exiting the instance marks its task EXITED, after which start fails. Removing the instance
    // then deletes the task as well.
    servlet.exitInstance(j);
    assertEquals("EXITED", status(t2));
    assertThrows(OrchestraGwtException.class, () -> servlet.startTask(t2));
    servlet.removeInstance(j);
    assertThrows(OrchestraGwtException.class, () -> servlet.getTaskDetails(t2));
  }

  private String status(final String taskId) throws OrchestraGwtException {
    return servlet.getTaskDetails(taskId).getStatus();
  }

  /** The id of the newest task of that name. */
  private String taskId(final String name) throws OrchestraGwtException {
    // id is overwritten on every match, so the last one in getTasks order wins, and the result is
    // null when no task has that name.
    String id = null;
    for (MTask task : servlet.getTasks()) {
      if (task.getName().equals(name)) {
        id = task.getTaskId();
      }
    }
    return id;
  }
}
