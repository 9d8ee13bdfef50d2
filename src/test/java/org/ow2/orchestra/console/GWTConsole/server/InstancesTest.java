package org.ow2.orchestra.console.GWTConsole.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.console.GWTConsole.client.Commons.FilterInstanceProcess;
import org.ow2.orchestra.console.GWTConsole.client.ListInstance.MInstance;
import org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity.MInstanceActivity;
import org.ow2.orchestra.facade.runtime.ActivityInstance;
import org.ow2.orchestra.facade.uuid.ProcessInstanceUUID;
import org.ow2.orchestra.standin.StandInEngine;

/**
 * Instances, by RPC: lists, paged list, one instance, its activities, its actions.
 */
class InstancesTest extends ServerTestBase {

  @Test
  void instancesAllByProcessAndOne() throws Exception {
    String pid = deploy("instList", "<sequence name='s'><receive name='r'/><empty name='e'/></sequence>").getProcessId();
    String i1 = send("instList");
    String i2 = send("instList");
    // Listing by process id returns both instances in the order they were started. Null lists
    // every process's instances, so only containment is checked.
    assertEquals(List.of(i1, i2), ids(servlet.getInstances(pid)));
    assertTrue(ids(servlet.getInstances(null)).containsAll(List.of(i1, i2)));

    MInstance one = servlet.getInstance(i1);
    assertEquals(pid, one.getProcessId());
    assertEquals("instList", one.getProcessName());
    // With nothing to wait on, the instance has already run to its end when send returns.
    assertEquals("finished", one.getInstanceState());
    assertFalse(one.getLastUpdateDate().before(one.getStartDate()));
    // The process itself appears as an activity named after the process.
    assertEquals(Map.of("instList", "FINISHED", "s", "FINISHED", "r", "FINISHED", "e", "FINISHED"), states(i1));

    assertThrows(OrchestraGwtException.class, () -> servlet.getInstances("process-unknown"));
    assertThrows(OrchestraGwtException.class, () -> servlet.getInstance("instance-unknown"));
  }

  @Test
  void runStopsAtPeopleActivityAndGetActivity() throws Exception {
    deploy("instRun", "<sequence name='s'><receive name='r'/>" + people("instRun task") + "<empty name='after'/></sequence>");
    String i = send("instRun");
    assertEquals("running", servlet.getInstance(i).getInstanceState());
    // The instance stops at the people activity, so it and its enclosing sequence stay RUNNING.
    // The empty after it has not started and has no entry.
    assertEquals(Map.of("instRun", "RUNNING", "s", "RUNNING", "r", "FINISHED", "approve", "RUNNING"), states(i));

    // Activity instance ids are taken from the engine and each one is looked up through the
    // servlet. Only the receive's values are checked.
    for (ActivityInstance ai : StandInEngine.get().findActivityInstances(new ProcessInstanceUUID(i))) {
      MInstanceActivity a = servlet.getActivity(ai.getUUID().toString());
      if (a.getInstanceActivityName().equals("r")) {
        assertEquals("RECEIVE", a.getInstanceActivityType());
        assertEquals("FINISHED", a.getInstanceActivityState());
        assertNotNull(a.getInstanceActivityBeginDate());
        assertNotNull(a.getInstanceActivityEndDate());
      }
    }
    assertThrows(OrchestraGwtException.class, () -> servlet.getActivity("activityInstance-unknown"));
  }

  @Test
  void actionsWrongStatesAndLastUpdate() throws Exception {
    deploy("instActions", "<invoke name='call'/>");
    String i = send("instActions");
    // Records the start's update date, to be compared with the suspension's.
    Date started = servlet.getInstance(i).getLastUpdateDate();
    // A running instance cannot be resumed.
    assertThrows(OrchestraGwtException.class, () -> servlet.resumeInstance(i));
    // The pause makes the suspension's date later than the start's at millisecond resolution.
    Thread.sleep(5);
    servlet.suspendInstance(i);
    MInstance suspended = servlet.getInstance(i);
    assertEquals("suspended", suspended.getInstanceState());
    assertTrue(suspended.getLastUpdateDate().after(started), "the last state update's date");
    // Suspending twice fails.
    assertThrows(OrchestraGwtException.class, () -> servlet.suspendInstance(i));
    servlet.resumeInstance(i);
    assertEquals("running", servlet.getInstance(i).getInstanceState());
    servlet.exitInstance(i);
    assertEquals("exited", servlet.getInstance(i).getInstanceState());
    // Exiting also marks the waiting invoke EXITED.
    assertEquals(Map.of("instActions", "EXITED", "call", "EXITED"), states(i));
    // An exited instance accepts none of the three actions, but it can still be removed, after
    // which it is unknown.
    assertThrows(OrchestraGwtException.class, () -> servlet.suspendInstance(i));
    assertThrows(OrchestraGwtException.class, () -> servlet.resumeInstance(i));
    assertThrows(OrchestraGwtException.class, () -> servlet.exitInstance(i));
    servlet.removeInstance(i);
    assertThrows(OrchestraGwtException.class, () -> servlet.getInstance(i));

    // A suspended instance can be exited directly.
    String j = send("instActions");
    servlet.suspendInstance(j);
    servlet.exitInstance(j);
    assertEquals("exited", servlet.getInstance(j).getInstanceState());

    assertThrows(OrchestraGwtException.class, () -> servlet.suspendInstance("instance-unknown"));
    assertThrows(OrchestraGwtException.class, () -> servlet.resumeInstance("instance-unknown"));
    assertThrows(OrchestraGwtException.class, () -> servlet.exitInstance("instance-unknown"));
    assertThrows(OrchestraGwtException.class, () -> servlet.removeInstance("instance-unknown"));
  }

  @Test
  void pagedFilteredSorted() throws Exception {
    String pid = deploy("instPaged", "<invoke name='call'/>").getProcessId();
    // The sleeps give the three instances distinct start and update dates, so the sorts and date
    // filters below have one answer.
    String a = send("instPaged");
    Thread.sleep(5);
    String b = send("instPaged");
    Thread.sleep(5);
    String c = send("instPaged");
    Thread.sleep(5);
    // Suspending b makes it the latest update and the only suspended instance.
    servlet.suspendInstance(b);
    Date aStart = servlet.getInstance(a).getStartDate();
    Date bStart = servlet.getInstance(b).getStartDate();

    // Sorted descending by start date, page one holds c and b and offset 2 holds a alone. The
    // total count stays 3 whatever the page.
    assertEquals(List.of(c, b), page(0, 2, "Start Date", false, pid, null));
    assertEquals(List.of(a), page(2, 2, "Start Date", false, pid, null));
    assertEquals(3, servlet.getInstances(2, 2, "Start Date", false, pid, null).getTotalInstancesCount());
    // Ascending by last update, b comes last because its suspension is the latest change.
    assertEquals(List.of(a, c, b), page(0, 10, "Last Update Date", true, pid, null));
    // Descending by state puts b first, since "suspended" sorts after "running" as text.
    assertEquals(List.of(b, a, c), page(0, 10, "State", false, pid, null));

    // The filter arguments, as used here, are state, start from, start to, update from and update
    // to, and a null one filters nothing. With no sort key the results come in start order. Both
    // bounds are inclusive, as the single-date results show, for example start to aStart keeps a.
    assertEquals(List.of(b), page(0, 10, null, true, pid, new FilterInstanceProcess("suspended", null, null, null, null)));
    assertEquals(List.of(b, c), page(0, 10, null, true, pid, new FilterInstanceProcess(null, bStart, null, null, null)));
    assertEquals(List.of(a), page(0, 10, null, true, pid, new FilterInstanceProcess(null, null, aStart, null, null)));
    assertEquals(List.of(a, b), page(0, 10, null, true, pid, new FilterInstanceProcess(null, aStart, bStart, null, null)));
    Date bUpdate = servlet.getInstance(b).getLastUpdateDate();
    Date cUpdate = servlet.getInstance(c).getLastUpdateDate();
    assertEquals(List.of(b), page(0, 10, null, true, pid, new FilterInstanceProcess(null, null, null, bUpdate, null)));
    assertEquals(List.of(a, c), page(0, 10, null, true, pid, new FilterInstanceProcess(null, null, null, null, cUpdate)));
    assertEquals(List.of(b, c), page(0, 10, null, true, pid, new FilterInstanceProcess(null, null, null, cUpdate, bUpdate)));
  }

  /**
   * Returns only the ids of one page and drops the total count.
   */
  private List<String> page(final int start, final int length, final String sort, final boolean ascending,
      final String pid, final FilterInstanceProcess filter) throws OrchestraGwtException {
    return ids(servlet.getInstances(start, length, sort, ascending, pid, filter).getInstances());
  }

  private static List<String> ids(final List<MInstance> instances) {
    List<String> ids = new ArrayList<String>();
    for (MInstance i : instances) {
      ids.add(i.getInstanceId());
    }
    return ids;
  }

  /** The state of each activity instance, by activity name. */
  private Map<String, String> states(final String instanceId) throws OrchestraGwtException {
    // Keeps one entry per name, so a repeated name keeps the state of the last activity listed.
    Map<String, String> states = new HashMap<String, String>();
    for (MInstanceActivity a : servlet.getInstanceActivities(instanceId)) {
      states.put(a.getInstanceActivityName(), a.getInstanceActivityState());
    }
    return states;
  }
}
