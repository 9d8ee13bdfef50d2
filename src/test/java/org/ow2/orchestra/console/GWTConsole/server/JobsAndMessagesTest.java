/*
 * Tests the console servlet's calls for failed jobs and pending messages against the engine that
 * all server tests share. failedJobsAndRetry deploys a process whose invoke leaves a failed job,
 * finds it by instance through jobOf, retries it, and checks that exiting the instance drops the
 * job. pendingMessages retires a process so that sends are kept, then inspects the kept messages,
 * removes one, and undeploys. jobOf and messageOf scan the whole list the servlet returns and give
 * null when nothing matches, so callers can assert absence.
 */
package org.ow2.orchestra.console.GWTConsole.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity.MInstanceActivity;
import org.ow2.orchestra.console.GWTConsole.client.listJobs.MJob;
import org.ow2.orchestra.console.GWTConsole.client.listMessages.MMessage;
import org.ow2.orchestra.facade.exception.ProcessNotFoundException;
import org.ow2.orchestra.standin.StandInEngine;

/**
 * Failed jobs and pending messages, by RPC.
 */
class JobsAndMessagesTest extends ServerTestBase {

  @Test
  void failedJobsAndRetry() throws Exception {
    // The receive takes the message sent by send, and the test expects the invoke after it to
    // leave a job that carries an exception.
    deploy("jobsProc", "<sequence><receive name='r'/><invoke name='call'/></sequence>");
    String i = send("jobsProc");
    MJob job = jobOf(i);
    assertFalse(job.isSuspended());
    assertEquals(0, job.getRetries());
    assertNotNull(job.getException());
    // The job's activity instance uuid leads back to the invoke, which is still RUNNING, so the
    // failure holds the activity instead of ending it.
    MInstanceActivity call = servlet.getActivity(job.getActivityInstanceUUID());
    assertEquals("call", call.getInstanceActivityName());
    assertEquals("RUNNING", call.getInstanceActivityState());

    // A retry keeps the job id and moves its due date later, while retries stay at zero.
    servlet.retryJob(job);
    MJob again = jobOf(i);
    assertEquals(job.getJobId(), again.getJobId());
    assertTrue(again.getDueDate().after(job.getDueDate()));
    assertEquals(0, again.getRetries());

    // Job id -1 matches no job, so retryJob must throw even though the activity and instance uuids
    // are real.
    MJob unknown = new MJob("invoke", -1, false, new Date(), "x", 0, job.getActivityInstanceUUID(), i);
    assertThrows(OrchestraGwtException.class, () -> servlet.retryJob(unknown));

    servlet.exitInstance(i);
    assertNull(jobOf(i), "a job goes with its instance");
  }

  @Test
  void pendingMessages() throws Exception {
    String pid = deploy("msgProc",
        "<sequence><receive name='r' operation='op'/><reply name='answer' operation='op'/></sequence>").getProcessId();
    // Retiring before sending makes send return null, because the message is kept as pending
    // instead of starting an instance.
    servlet.retireProcess(pid);
    assertNull(send("msgProc"), "kept as a pending message");
    // The process has a reply for "op", and the test expects that message to be request-response;
    // "notify" is expected to be one-way.
    StandInEngine.get().deliver("msgProc", QName.valueOf("{urn:test}pt"), "notify", "<note/>");

    MMessage m = messageOf("op");
    assertEquals("<hello/>", m.getMessage());
    assertEquals("{urn:test}msgProc", m.getProcessQName());
    assertEquals("{urn:test}pt", m.getPortTypeQName());
    assertFalse(m.isOneWay());
    assertNotNull(m.getAddedDate());
    assertTrue(messageOf("notify").isOneWay());

    // messageOf matches on the operation name, so removing the "op" message leaves the "notify"
    // one visible.
    servlet.removePendingMessage(m);
    assertNull(messageOf("op"));
    assertNotNull(messageOf("notify"));

    // send calls the engine directly, not the servlet, so after undeploy the engine's
    // ProcessNotFoundException arrives unwrapped.
    servlet.undeployFromOrchestra(pid);
    assertThrows(ProcessNotFoundException.class, () -> send("msgProc"));
  }

  /**
   * Returns the first failed job of that instance, or null, which the check after exitInstance
   * depends on.
   */
  private MJob jobOf(final String instanceId) throws OrchestraGwtException {
    for (MJob job : servlet.getJobsWithException()) {
      if (job.getProcessInstanceUUID().equals(instanceId)) {
        return job;
      }
    }
    return null;
  }

  /**
   * Also filters on this test's process QName, so messages that other tests leave on the shared
   * engine never match. Returns the first hit or null.
   */
  private MMessage messageOf(final String operation) throws OrchestraGwtException {
    for (MMessage m : servlet.getPendingMessages()) {
      if (m.getProcessQName().equals("{urn:test}msgProc") && m.getOperationName().equals(operation)) {
        return m;
      }
    }
    return null;
  }
}
