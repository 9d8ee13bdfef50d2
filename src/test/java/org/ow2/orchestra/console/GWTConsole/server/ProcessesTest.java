/*
 * Tests the servlet's process calls: deploying bars from files, listing and versions, the designer
 * model read from bar resources, lifecycle state changes, and the activity tree of a deployed
 * definition. Each test deploys under its own name, because the base class's deploy picks the
 * highest version of a name from the list of the engine all tests share. The helpers ids, name and
 * sub convert between activity names, ids and typed sub-activity lists, so the assertions compare
 * lists of ids in order.
 */
package org.ow2.orchestra.console.GWTConsole.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.granite.config.GraniteConfig;
import org.granite.config.flex.ServicesConfig;
import org.granite.context.GraniteContext;
import org.granite.context.SimpleGraniteContext;
import org.granite.messaging.amf.io.AMF3Deserializer;
import org.granite.util.Base64;
import org.junit.jupiter.api.Test;
import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.console.GWTConsole.client.ListProcess.MProcess;
import org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity.MProcessActivity;
import org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity.MProcessSubActivity;

/**
 * Processes: deploy, list, state changes and the activity definitions of a bar.
 */
class ProcessesTest extends ServerTestBase {

  @Test
  void deployListAndVersions() throws Exception {
    // This is the first deployment of the name, so it gets version 1. The namespace comes from
    // bpel's targetNamespace.
    MProcess v1 = deploy("procDeploy", "<empty name='e'/>");
    assertEquals("urn:test", v1.getProcessNamespace());
    assertEquals(1, v1.getProcessVersion());
    assertEquals("active", v1.getProcessState());
    assertNotNull(v1.getProcessDeploymentDate());
    assertNull(v1.getProcessUndeploymentDate());

    // Deploying the same name again gives version 2. This bar also carries process.bpmn, which
    // imports diagram.xml, and the diagram entry itself.
    String path = deployBytes(zip("process.bpel", bpel("procDeploy", "<empty name='e'/>"), "process.bpmn",
        "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL'><import location='diagram.xml'/></definitions>",
        "diagram.xml", "<diagram/>"));
    // deployToOrchestra deletes the uploaded file once it has deployed it.
    assertFalse(new File(path).exists(), "the uploaded file is deleted");
    String v2Id = null;
    // Picks version 2 by scanning every process. If several processes matched, the last one would
    // win.
    for (MProcess p : servlet.getProcesses()) {
      if (p.getProcessName().equals("procDeploy") && p.getProcessVersion() == 2) {
        v2Id = p.getProcessId();
      }
    }
    MProcess single = servlet.getProcess(v2Id);
    assertEquals("procDeploy", single.getProcessName());
    assertEquals(2, single.getProcessVersion());

    // the bar's entries are kept as resources: the model holds the BPMN text and its import's
    byte[] serialized = Base64.decode(servlet.getSerializedDesignerModel(v2Id));
    // The model comes as Base64 text of an AMF3 object. Reading it needs a Granite context on the
    // thread, which is created just before and released just after so it does not stay on the test
    // thread.
    SimpleGraniteContext.createThreadIntance(new GraniteConfig(null, null, null, null),
        new ServicesConfig(null, null, false), new HashMap<String, Object>());
    Map<?, ?> model = (Map<?, ?>) new AMF3Deserializer(new ByteArrayInputStream(serialized)).readObject();
    GraniteContext.release();
    // The model's "process" entry holds the BPMN text, which names diagram.xml. Its "imports" map
    // goes from each import location to that entry's content.
    assertTrue(((String) model.get("process")).contains("diagram.xml"));
    assertEquals("<diagram/>", ((Map<?, ?>) model.get("imports")).get("diagram.xml"));
    assertNull(servlet.getSerializedDesignerModel(v1.getProcessId()), "no process.bpmn entry");

    // Bytes that are not a zip make the deployment fail with OrchestraGwtException.
    assertThrows(OrchestraGwtException.class, () -> deployBytes("not a bar".getBytes()));
    // a file outside the temporary folder, where uploads lie, is neither deployed nor deleted
    File outside = File.createTempFile("bar", ".zip", new File(System.getProperty("user.home")));
    Files.write(outside.toPath(), zip("process.bpel", bpel("procDeploy", "<empty name='e'/>")));
    assertThrows(OrchestraGwtException.class, () -> servlet.deployToOrchestra(outside.getAbsolutePath()));
    // delete returns true only if the file still exists, so this proves the servlet left it; it
    // also cleans up the home folder.
    assertTrue(outside.delete(), "the file is kept");
    // An unknown process id is reported as OrchestraGwtException and does not return null.
    assertThrows(OrchestraGwtException.class, () -> servlet.getProcess("process-unknown"));
  }

  @Test
  void stateChangesAndWrongStates() throws Exception {
    // A fresh deployment is already active, so activating it fails, and so does removing it before
    // undeploy.
    String id = deploy("procStates", "<invoke name='call'/>").getProcessId();
    assertThrows(OrchestraGwtException.class, () -> servlet.activateProcess(id));
    assertThrows(OrchestraGwtException.class, () -> servlet.removeProcess(id));

    // Retire and activate toggle the state, and retiring an already retired process fails.
    servlet.retireProcess(id);
    assertEquals("retired", servlet.getProcess(id).getProcessState());
    assertThrows(OrchestraGwtException.class, () -> servlet.retireProcess(id));

    servlet.activateProcess(id);
    assertEquals("active", servlet.getProcess(id).getProcessState());
    // This instance is started while the process is active. The last steps use it to show that
    // removal takes instances with the process.
    String instance = send("procStates");

    // Undeploy sets the "undeployed" state and an undeployment date. After that, undeploy, retire
    // and activate all fail.
    servlet.undeployFromOrchestra(id);
    MProcess undeployed = servlet.getProcess(id);
    assertEquals("undeployed", undeployed.getProcessState());
    assertNotNull(undeployed.getProcessUndeploymentDate());
    assertThrows(OrchestraGwtException.class, () -> servlet.undeployFromOrchestra(id));
    assertThrows(OrchestraGwtException.class, () -> servlet.retireProcess(id));
    assertThrows(OrchestraGwtException.class, () -> servlet.activateProcess(id));

    // In this sequence removal succeeds only once the process is undeployed. Afterwards the
    // process and its instance both stay unreachable.
    servlet.removeProcess(id);
    assertThrows(OrchestraGwtException.class, () -> servlet.getProcess(id));
    assertThrows(OrchestraGwtException.class, () -> servlet.getInstance(instance), "removed with its process");
    assertThrows(OrchestraGwtException.class, () -> servlet.retireProcess("process-unknown"));
  }

  @Test
  void activityDefinitions() throws Exception {
    // One definition holds every construct read back below: a fault handler with catch and
    // catchAll, a compensation handler, an event handler with onEvent and onAlarm, a flow with one
    // link, if/elseif/else, pick, repeatUntil, and the people activity from people("Approve").
    String id = deploy("procDefs", "<scope name='main'>"
        + "<faultHandlers><catch faultName='tns:oops' xmlns:tns='urn:test'><empty name='onOops'/></catch>"
        + "<catchAll><empty name='onAny'/></catchAll></faultHandlers>"
        + "<compensationHandler><compensateScope name='undo' target='x'/></compensationHandler>"
        + "<eventHandlers><onEvent operation='cancel'><scope name='cancelScope'><empty name='cancelled'/></scope>"
        + "</onEvent><onAlarm><for>'PT1H'</for><empty name='late'/></onAlarm></eventHandlers>"
        + "<sequence name='seq'><documentation>The main line</documentation><receive name='start'/>"
        + "<flow name='fl'><links><link name='l1'/></links>"
        + "<assign name='a1'><sources><source linkName='l1'/></sources></assign>"
        + "<wait name='w1'><targets><target linkName='l1'/></targets></wait></flow>"
        + "<if name='choice'><condition>true()</condition><empty name='then'/>"
        + "<elseif><condition>false()</condition><empty name='elif'/></elseif><else><empty name='otherwise'/></else></if>"
        + "<pick name='pk'><onMessage operation='a'><empty name='gotA'/></onMessage>"
        + "<onAlarm><for>'PT1M'</for><empty name='timeout'/></onAlarm></pick>"
        + "<repeatUntil name='again'><empty name='once'/><condition>true()</condition></repeatUntil>"
        + people("Approve") + "</sequence></scope>").getProcessId();

    // byId follows the child and sub-activity references, and byName finds the expected
    // activities, which relies on the declared names being unique here. Every activity, even one
    // without links, must give non-null link lists.
    Map<String, MProcessActivity> byId = new HashMap<String, MProcessActivity>();
    Map<String, MProcessActivity> byName = new HashMap<String, MProcessActivity>();
    for (MProcessActivity a : servlet.getProcessActivities(id)) {
      byId.put(a.getProcessActivityId(), a);
      byName.put(a.getProcessActivityName(), a);
      assertNotNull(a.getSourceLinks());
      assertNotNull(a.getTargetLinks());
    }
    MProcessActivity process = byName.get("procDefs");
    assertEquals("PROCESS", process.getProcessActivityType());
    assertEquals(ids(byName, "main"), process.getChildrenActivities());
    assertTrue(name(byId, sub(process, "COMPENSATION_HANDLER").get(0)).startsWith("autoGenerated_"));
    assertTrue(name(byId, sub(process, "TERMINATION_HANDLER").get(0)).startsWith("autoGenerated_"));

    MProcessActivity main = byName.get("main");
    assertEquals("SCOPE", main.getProcessActivityType());
    assertEquals(ids(byName, "seq"), main.getChildrenActivities());
    assertEquals(ids(byName, "late"), sub(main, "ON_ALARM"));
    assertEquals(ids(byName, "cancelScope"), sub(main, "ON_EVENT"));
    // Each FAULT_HANDLER sub-activity is a wrapper whose first child is the handler body, so catch
    // then catchAll give onOops, onAny in document order.
    List<String> faults = new ArrayList<String>();
    for (String wrapper : sub(main, "FAULT_HANDLER")) {
      faults.add(byId.get(wrapper).getChildrenActivities().get(0));
    }
    assertEquals(ids(byName, "onOops", "onAny"), faults);
    // The compensation handler is also a wrapper, and its one child is the compensateScope named
    // undo.
    MProcessActivity compensation = byId.get(sub(main, "COMPENSATION_HANDLER").get(0));
    assertEquals(ids(byName, "undo"), compensation.getChildrenActivities());
    assertEquals("COMPENSATE_SCOPE", byName.get("undo").getProcessActivityType());
    assertTrue(name(byId, sub(main, "TERMINATION_HANDLER").get(0)).startsWith("autoGenerated_"));

    MProcessActivity seq = byName.get("seq");
    assertEquals("SEQUENCE", seq.getProcessActivityType());
    assertEquals("The main line", seq.getDocumentation());
    // Children come in document order. The last child is found by the name "approve" that people()
    // gives the activity, not by its task name "Approve".
    assertEquals(ids(byName, "start", "fl", "choice", "pk", "again", "approve"), seq.getChildrenActivities());
    // Link l1 shows up only through the link lists: as a source on a1 and as a target on w1.
    assertEquals(ids(byName, "a1", "w1"), byName.get("fl").getChildrenActivities());
    assertEquals(List.of("l1"), byName.get("a1").getSourceLinks());
    assertEquals(List.of("l1"), byName.get("w1").getTargetLinks());
    assertEquals("WAIT", byName.get("w1").getProcessActivityType());
    // The branches of if become one flat children list: the then body, the elseif body, then the
    // else body.
    assertEquals(ids(byName, "then", "elif", "otherwise"), byName.get("choice").getChildrenActivities());
    // The onAlarm and onMessage branches of pick are typed sub-activities, not children.
    assertEquals(ids(byName, "timeout"), sub(byName.get("pk"), "ON_ALARM"));
    assertEquals(ids(byName, "gotA"), sub(byName.get("pk"), "ON_MESSAGE"));
    assertEquals("REPEAT_UNTIL", byName.get("again").getProcessActivityType());
    assertEquals(ids(byName, "once"), byName.get("again").getChildrenActivities());
    assertEquals("peopleActivity", byName.get("approve").getProcessActivityType());
  }

  /**
   * Maps names to ids in argument order. A name that is missing from the map throws
   * NullPointerException.
   */
  private static List<String> ids(final Map<String, MProcessActivity> byName, final String... names) {
    List<String> ids = new ArrayList<String>();
    for (String n : names) {
      ids.add(byName.get(n).getProcessActivityId());
    }
    return ids;
  }

  private static String name(final Map<String, MProcessActivity> byId, final String id) {
    return byId.get(id).getProcessActivityName();
  }

  /** The ids of the sub-activities of that type. */
  private static List<String> sub(final MProcessActivity a, final String type) {
    // Keeps the order of getSubActivities and gives an empty list when none has that type, so
    // get(0) on the result would throw.
    List<String> ids = new ArrayList<String>();
    for (MProcessSubActivity s : a.getSubActivities()) {
      if (s.getType().equals(type)) {
        ids.add(s.getChildActivity());
      }
    }
    return ids;
  }
}
