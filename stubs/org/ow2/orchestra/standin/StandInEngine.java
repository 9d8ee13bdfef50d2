/*
 * Stand-in for the process engine itself and its human-task service (neither can be had): one
 * small in-memory engine for the whole web app, behind ManagementAPI, QueryDefinitionAPI,
 * QueryRuntimeAPI, InstanceManagementAPI and TaskOperations. It reads a bar's BPEL with the JDK's
 * DOM parser and runs an instance plainly: the main-line activities in document order (an if's
 * first branch, a pick's first onMessage, no handler), up to the first invoke (it reaches no
 * partner: a failed job) or peopleActivity (a human task), which stays RUNNING.
 */
package org.ow2.orchestra.standin;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ow2.orchestra.facade.InstanceManagementAPI;
import org.ow2.orchestra.facade.ManagementAPI;
import org.ow2.orchestra.facade.QueryDefinitionAPI;
import org.ow2.orchestra.facade.QueryRuntimeAPI;
import org.ow2.orchestra.facade.criteria.Criteria;
import org.ow2.orchestra.facade.criteria.PagedResult;
import org.ow2.orchestra.facade.criteria.ProcessInstancesFiltersFields;
import org.ow2.orchestra.facade.criteria.Restriction;
import org.ow2.orchestra.facade.data.runtime.JobData;
import org.ow2.orchestra.facade.data.runtime.PendingMessageData;
import org.ow2.orchestra.facade.def.ActivityDefinition;
import org.ow2.orchestra.facade.def.BaseFCTDefinition;
import org.ow2.orchestra.facade.def.BpelActivityDefinition;
import org.ow2.orchestra.facade.def.BpelActivityWithChildrenDefinition;
import org.ow2.orchestra.facade.def.BpelActivityWithSingleChildDefinition;
import org.ow2.orchestra.facade.def.ElseIfDefinition;
import org.ow2.orchestra.facade.def.ExtensionActivityDefinition;
import org.ow2.orchestra.facade.def.IfActivityDefinition;
import org.ow2.orchestra.facade.def.OnAlarmDefinition;
import org.ow2.orchestra.facade.def.OnEventDefinition;
import org.ow2.orchestra.facade.def.OnMessageDefinition;
import org.ow2.orchestra.facade.def.PickActivityDefinition;
import org.ow2.orchestra.facade.def.ProcessDefinition;
import org.ow2.orchestra.facade.def.ProcessState;
import org.ow2.orchestra.facade.def.ScopeActivityDefinition;
import org.ow2.orchestra.facade.def.Source;
import org.ow2.orchestra.facade.def.Target;
import org.ow2.orchestra.facade.exception.ActivityInstanceNotFoundException;
import org.ow2.orchestra.facade.exception.ActivityNotFoundException;
import org.ow2.orchestra.facade.exception.InstanceNotFoundException;
import org.ow2.orchestra.facade.exception.JobNotFoundException;
import org.ow2.orchestra.facade.exception.ProcessNotFoundException;
import org.ow2.orchestra.facade.runtime.ActivityInstance;
import org.ow2.orchestra.facade.runtime.InstanceState;
import org.ow2.orchestra.facade.runtime.ProcessInstance;
import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;
import org.ow2.orchestra.facade.uuid.ActivityInstanceUUID;
import org.ow2.orchestra.facade.uuid.ProcessDefinitionUUID;
import org.ow2.orchestra.facade.uuid.ProcessInstanceUUID;
import org.ow2.orchestra.ws_ht.TOrganizationalEntity;
import org.ow2.orchestra.ws_ht.api.TStatus;
import org.ow2.orchestra.ws_ht.api.TTask;
import org.ow2.orchestra.ws_ht.api.wsdl.TaskOperations;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class StandInEngine implements ManagementAPI, QueryDefinitionAPI, QueryRuntimeAPI,
    InstanceManagementAPI, TaskOperations {

  /**
   * The engine of the web app.
   */
  private static final StandInEngine ENGINE = new StandInEngine();

  /**
   * Local names of the BPEL activity elements.
   */
  private static final Set<String> ACTIVITIES = Set.of("assign", "compensate", "compensateScope", "empty",
      "exit", "extensionActivity", "flow", "forEach", "if", "invoke", "pick", "receive", "repeatUntil", "reply",
      "rethrow", "scope", "sequence", "throw", "validate", "wait", "while");

  private long sequence;

  private final Map<ProcessDefinitionUUID, Proc> processes = new LinkedHashMap<ProcessDefinitionUUID, Proc>();

  private final Map<ActivityDefinitionUUID, ActivityDefinition> activities =
      new HashMap<ActivityDefinitionUUID, ActivityDefinition>();

  private final Map<ProcessInstanceUUID, Inst> instances = new LinkedHashMap<ProcessInstanceUUID, Inst>();

  private final Map<ActivityInstanceUUID, ActivityInstance> activityInstances =
      new HashMap<ActivityInstanceUUID, ActivityInstance>();

  private final Map<Long, JobData> jobs = new LinkedHashMap<Long, JobData>();

  private final Map<Long, PendingMessageData> messages = new LinkedHashMap<Long, PendingMessageData>();

  private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();

  /**
   * A deployed process and what the engine keeps of its bar.
   */
  private static final class Proc {
    private ProcessDefinition def;
    private Map<String, byte[]> resources;
    /** All activity definitions, in document order. */
    private final List<ActivityDefinition> activities = new ArrayList<ActivityDefinition>();
    /** The activities a run goes through, in document order. */
    private final List<Step> steps = new ArrayList<Step>();
    /** The operations the process replies to. */
    private final Set<String> replyOperations = new LinkedHashSet<String>();
  }

  /**
   * An activity of a run: the index after its content in the steps, and for a peopleActivity its
   * element.
   */
  private static final class Step {
    private ActivityDefinition def;
    private int end;
    private Element people;
  }

  /**
   * A process instance and where its run is: its activity instances (one per step reached, same
   * index), the steps whose content still runs, the next step.
   */
  private static final class Inst {
    private ProcessInstance pi;
    private Proc proc;
    private final List<ActivityInstance> acts = new ArrayList<ActivityInstance>();
    private final Deque<Integer> open = new ArrayDeque<Integer>();
    private int next;
  }

  /**
   * A human task of a peopleActivity.
   */
  private static final class Task extends TTask {
    private String description;
    private Object data;
    private TStatus before;
    private ActivityInstance activity;
    private Inst inst;

    private Task(final String id, final String name, final String subject, final TOrganizationalEntity owners) {
      super(id, name, subject, owners);
    }
  }

  private StandInEngine() {
  }

  /**
   * The engine of the web app.
   */
  public static StandInEngine get() {
    return ENGINE;
  }

  private String next(final String prefix) {
    return prefix + "-" + (++sequence);
  }

  // ---------------------------------------------------------------- processes

  public synchronized ProcessDefinition deployBar(final byte[] bar) throws Exception {
    Map<String, byte[]> resources = new LinkedHashMap<String, byte[]>();
    byte[] bpel = null;
    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bar));
    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
      resources.put(entry.getName(), zip.readAllBytes());
      if (entry.getName().endsWith(".bpel")) {
        bpel = resources.get(entry.getName());
      }
    }
    if (bpel == null) {
      throw new IllegalArgumentException("Not a bar: no .bpel entry");
    }
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bpel)).getDocumentElement();
    String name = root.getAttribute("name");
    String ns = root.getAttribute("targetNamespace");
    int version = 1;
    for (Proc p : processes.values()) {
      if (p.def.getName().equals(name) && p.def.getNameSpace().equals(ns)) {
        version++;
      }
    }
    Proc proc = new Proc();
    proc.def = new ProcessDefinition(new ProcessDefinitionUUID(next("process")), name, ns, version);
    proc.resources = resources;
    parse(proc, root, true);
    NodeList replies = root.getElementsByTagNameNS("*", "reply");
    for (int i = 0; i < replies.getLength(); i++) {
      proc.replyOperations.add(((Element) replies.item(i)).getAttribute("operation"));
    }
    for (ActivityDefinition a : proc.activities) {
      activities.put(a.getUUID(), a);
    }
    processes.put(proc.def.getUUID(), proc);
    return proc.def;
  }

  public synchronized boolean retire(final ProcessDefinitionUUID uuid) throws ProcessNotFoundException {
    return change(proc(uuid), ProcessState.ACTIVE, ProcessState.RETIRED);
  }

  public synchronized boolean activate(final ProcessDefinitionUUID uuid) throws ProcessNotFoundException {
    return change(proc(uuid), ProcessState.RETIRED, ProcessState.ACTIVE);
  }

  public synchronized boolean undeploy(final ProcessDefinitionUUID uuid) throws ProcessNotFoundException {
    Proc proc = proc(uuid);
    if (proc.def.getState() == ProcessState.UNDEPLOYED) {
      return false;
    }
    proc.def.setState(ProcessState.UNDEPLOYED);
    return true;
  }

  public synchronized boolean remove(final ProcessDefinitionUUID uuid) throws ProcessNotFoundException {
    Proc proc = proc(uuid);
    if (proc.def.getState() != ProcessState.UNDEPLOYED) {
      return false;
    }
    for (Inst inst : new ArrayList<Inst>(instances.values())) {
      if (inst.proc == proc) {
        drop(inst);
      }
    }
    for (ActivityDefinition a : proc.activities) {
      activities.remove(a.getUUID());
    }
    processes.remove(uuid);
    return true;
  }

  private static boolean change(final Proc proc, final ProcessState from, final ProcessState to) {
    if (proc.def.getState() != from) {
      return false;
    }
    proc.def.setState(to);
    return true;
  }

  private Proc proc(final ProcessDefinitionUUID uuid) throws ProcessNotFoundException {
    Proc proc = processes.get(uuid);
    if (proc == null) {
      throw new ProcessNotFoundException("No process " + uuid);
    }
    return proc;
  }

  public synchronized List<ProcessDefinition> findProcessDefinitions() {
    List<ProcessDefinition> result = new ArrayList<ProcessDefinition>();
    for (Proc p : processes.values()) {
      result.add(p.def);
    }
    return result;
  }

  public synchronized ProcessDefinition getProcessDefinition(final ProcessDefinitionUUID uuid)
      throws ProcessNotFoundException {
    return proc(uuid).def;
  }

  public synchronized Set<ActivityDefinition> findActivityDefinitions(final ProcessDefinitionUUID uuid)
      throws ProcessNotFoundException {
    return new LinkedHashSet<ActivityDefinition>(proc(uuid).activities);
  }

  public synchronized ActivityDefinition getActivityDefinition(final ActivityDefinitionUUID uuid)
      throws ActivityNotFoundException {
    ActivityDefinition a = activities.get(uuid);
    if (a == null) {
      throw new ActivityNotFoundException("No activity definition " + uuid);
    }
    return a;
  }

  public synchronized byte[] getProcessResource(final ProcessDefinitionUUID uuid, final String resourceName)
      throws ProcessNotFoundException {
    return proc(uuid).resources.get(resourceName);
  }

  // ---------------------------------------------------------------- BPEL reading

  /**
   * Builds the definition of a BPEL activity element (or of the process element) and of all it
   * holds, in document order; with run, it is on the main line and gets a step.
   */
  private ActivityDefinition parse(final Proc proc, final Element e, final boolean run) {
    String tag = e.getLocalName();
    // an extensionActivity's name, documentation and links are on the element it wraps
    Element inner = "extensionActivity".equals(tag) ? elements(e, null).get(0) : e;
    ActivityDefinitionUUID uuid = new ActivityDefinitionUUID(next("activity"));
    String name = inner.getAttribute("name").isEmpty() ? tag : inner.getAttribute("name");
    String type = "process".equals(tag) ? "PROCESS" : upperSnake(tag);
    List<Element> docs = elements(inner, "documentation");
    String doc = docs.isEmpty() ? null : docs.get(0).getTextContent().trim();
    List<Source> sources = new ArrayList<Source>();
    for (Element s : elements(inner, "sources")) {
      for (Element l : elements(s, "source")) {
        sources.add(new Source(l.getAttribute("linkName")));
      }
    }
    List<Target> targets = new ArrayList<Target>();
    for (Element t : elements(inner, "targets")) {
      for (Element l : elements(t, "target")) {
        targets.add(new Target(l.getAttribute("linkName")));
      }
    }
    int pos = proc.activities.size();
    proc.activities.add(null);
    Step step = null;
    if (run) {
      step = new Step();
      proc.steps.add(step);
    }
    List<Element> kids = activityElements(e);
    ActivityDefinition def;
    switch (tag) {
      case "process":
      case "scope":
        def = parseScope(proc, e, run, uuid, name, type, doc, sources, targets);
        break;
      case "sequence":
      case "flow":
        List<ActivityDefinitionUUID> children = new ArrayList<ActivityDefinitionUUID>();
        for (Element k : kids) {
          children.add(parse(proc, k, run).getUUID());
        }
        def = new BpelActivityWithChildrenDefinition(uuid, name, type, doc, sources, targets, children);
        break;
      case "while":
      case "repeatUntil":
      case "forEach":
        def = new BpelActivityWithSingleChildDefinition(uuid, name, type, doc, sources, targets,
            parse(proc, kids.get(0), run).getUUID());
        break;
      case "if":
        ActivityDefinitionUUID first = parse(proc, kids.get(0), run).getUUID();
        List<ElseIfDefinition> elseIfs = new ArrayList<ElseIfDefinition>();
        for (Element b : elements(e, "elseif")) {
          elseIfs.add(new ElseIfDefinition(parse(proc, activityElements(b).get(0), false).getUUID()));
        }
        ElseIfDefinition elseDef = null;
        for (Element b : elements(e, "else")) {
          elseDef = new ElseIfDefinition(parse(proc, activityElements(b).get(0), false).getUUID());
        }
        def = new IfActivityDefinition(uuid, name, type, doc, sources, targets, first, elseIfs, elseDef);
        break;
      case "pick":
        List<OnMessageDefinition> onMessages = new ArrayList<OnMessageDefinition>();
        List<OnAlarmDefinition> onAlarms = new ArrayList<OnAlarmDefinition>();
        for (Element b : elements(e, null)) {
          if ("onMessage".equals(b.getLocalName())) {
            onMessages.add(new OnMessageDefinition(
                parse(proc, activityElements(b).get(0), run && onMessages.isEmpty()).getUUID()));
          } else if ("onAlarm".equals(b.getLocalName())) {
            onAlarms.add(new OnAlarmDefinition(parse(proc, activityElements(b).get(0), false).getUUID()));
          }
        }
        def = new PickActivityDefinition(uuid, name, type, doc, sources, targets, onMessages, onAlarms);
        break;
      case "extensionActivity":
        def = new ExtensionActivityDefinition(uuid, name, type, doc, sources, targets, inner.getLocalName());
        break;
      default:
        def = new BpelActivityDefinition(uuid, name, type, doc, sources, targets);
    }
    proc.activities.set(pos, def);
    if (step != null) {
      step.def = def;
      step.end = proc.steps.size();
      step.people = "peopleActivity".equals(inner.getLocalName()) ? inner : null;
    }
    return def;
  }

  /**
   * The definition of a scope or of the process: its handlers (a default compensation and
   * termination handler when it has none) and its activity.
   */
  private ScopeActivityDefinition parseScope(final Proc proc, final Element e, final boolean run,
      final ActivityDefinitionUUID uuid, final String name, final String type, final String doc,
      final List<Source> sources, final List<Target> targets) {
    List<OnAlarmDefinition> onAlarms = new ArrayList<OnAlarmDefinition>();
    List<OnEventDefinition> onEvents = new ArrayList<OnEventDefinition>();
    List<ActivityDefinitionUUID> faultHandlers = new ArrayList<ActivityDefinitionUUID>();
    ActivityDefinitionUUID compensation = null;
    ActivityDefinitionUUID termination = null;
    ActivityDefinitionUUID enclosed = null;
    for (Element c : elements(e, null)) {
      String n = c.getLocalName();
      if ("faultHandlers".equals(n)) {
        for (Element h : elements(c, null)) {
          faultHandlers.add(handler(proc, h, h.getLocalName()));
        }
      } else if ("compensationHandler".equals(n)) {
        compensation = handler(proc, c, n);
      } else if ("terminationHandler".equals(n)) {
        termination = handler(proc, c, n);
      } else if ("eventHandlers".equals(n)) {
        for (Element h : elements(c, null)) {
          ActivityDefinitionUUID a = parse(proc, activityElements(h).get(0), false).getUUID();
          if ("onEvent".equals(h.getLocalName())) {
            onEvents.add(new OnEventDefinition(a));
          } else {
            onAlarms.add(new OnAlarmDefinition(a));
          }
        }
      } else if (ACTIVITIES.contains(n)) {
        enclosed = parse(proc, c, run).getUUID();
      }
    }
    if (compensation == null) {
      compensation = handler(proc, null, "compensationHandler");
    }
    if (termination == null) {
      termination = handler(proc, null, "terminationHandler");
    }
    return new ScopeActivityDefinition(uuid, name, type, doc, sources, targets, enclosed, onAlarms, onEvents,
        faultHandlers, compensation, termination);
  }

  /**
   * The definition of a handler (catch, catchAll, compensationHandler, terminationHandler): a
   * wrapper around the handler's activity; without element, an autoGenerated_ one around a
   * compensate.
   */
  private ActivityDefinitionUUID handler(final Proc proc, final Element h, final String kind) {
    ActivityDefinitionUUID uuid = new ActivityDefinitionUUID(next("activity"));
    int pos = proc.activities.size();
    proc.activities.add(null);
    String name = kind;
    ActivityDefinitionUUID enclosed;
    if (h == null) {
      name = "autoGenerated_" + kind;
      enclosed = new ActivityDefinitionUUID(next("activity"));
      proc.activities.add(new BpelActivityDefinition(enclosed, "autoGenerated_compensate", "COMPENSATE", null,
          new ArrayList<Source>(), new ArrayList<Target>()));
    } else {
      if (!h.getAttribute("faultName").isEmpty()) {
        name += " " + h.getAttribute("faultName");
      }
      enclosed = parse(proc, activityElements(h).get(0), false).getUUID();
    }
    proc.activities.set(pos, new BaseFCTDefinition(uuid, name, upperSnake(kind), null, enclosed));
    return uuid;
  }

  private static String upperSnake(final String name) {
    return name.replaceAll("([A-Z])", "_$1").toUpperCase();
  }

  /**
   * The child elements of e with that local name (all of them when null).
   */
  private static List<Element> elements(final Element e, final String localName) {
    List<Element> result = new ArrayList<Element>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
        result.add((Element) n);
      }
    }
    return result;
  }

  private static List<Element> activityElements(final Element e) {
    List<Element> result = new ArrayList<Element>();
    for (Element c : elements(e, null)) {
      if (ACTIVITIES.contains(c.getLocalName())) {
        result.add(c);
      }
    }
    return result;
  }

  /**
   * The text of the first element with that local name inside e, or null.
   */
  private static String text(final Element e, final String localName) {
    NodeList l = e.getElementsByTagNameNS("*", localName);
    return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
  }

  // ---------------------------------------------------------------- runs

  /**
   * A message for the process of that name: the newest ACTIVE version gets a new instance, which
   * runs; else the newest RETIRED version keeps it as a pending message.
   *
   * @return the new instance's uuid, or null when the message was kept as a pending message
   * @throws ProcessNotFoundException when no version of the process is ACTIVE or RETIRED
   */
  public synchronized String deliver(final String processName, final QName portType, final String operation,
      final String message) throws ProcessNotFoundException {
    Proc active = null;
    Proc retired = null;
    for (Proc p : processes.values()) {
      if (p.def.getName().equals(processName) && p.def.getState() == ProcessState.ACTIVE) {
        active = newer(active, p);
      } else if (p.def.getName().equals(processName) && p.def.getState() == ProcessState.RETIRED) {
        retired = newer(retired, p);
      }
    }
    if (active != null) {
      Inst inst = new Inst();
      inst.proc = active;
      inst.pi = new ProcessInstance(new ProcessInstanceUUID(next("instance")), active.def.getUUID(), new Date());
      instances.put(inst.pi.getUUID(), inst);
      run(inst);
      return inst.pi.getUUID().toString();
    }
    if (retired == null) {
      throw new ProcessNotFoundException("No ACTIVE or RETIRED process named " + processName);
    }
    long id = ++sequence;
    messages.put(id, new PendingMessageData(id, message, new QName(retired.def.getNameSpace(), processName),
        portType, operation, !retired.replyOperations.contains(operation), new Date()));
    return null;
  }

  private static Proc newer(final Proc current, final Proc p) {
    return current == null || p.def.getVersion() > current.def.getVersion() ? p : current;
  }

  /**
   * Runs the instance from its next step up to an invoke or a peopleActivity, or to its end.
   */
  private void run(final Inst inst) {
    List<Step> steps = inst.proc.steps;
    while (inst.next < steps.size()) {
      int i = inst.next++;
      close(inst, i);
      Step step = steps.get(i);
      ActivityInstance ai = new ActivityInstance(new ActivityInstanceUUID(next("activityInstance")),
          step.def.getUUID(), step.def.getType());
      inst.acts.add(ai);
      activityInstances.put(ai.getUUID(), ai);
      if (step.end > i + 1) {
        // A step whose content spans the following steps stays open until close finds its end, so
        // that content runs as plain consecutive steps. A flow's children therefore run one after
        // another, and a while's, repeatUntil's or forEach's body runs exactly once with no
        // condition or counter evaluated. A BPEL engine runs a flow's children concurrently and
        // repeats a loop's body as its condition or counter demands.
        inst.open.push(i);
      } else if (step.people != null) {
        createTask(inst, step, ai);
        return;
      } else if ("INVOKE".equals(step.def.getType())) {
        long id = ++sequence;
        jobs.put(id, failedJob(id, ai.getUUID(), inst.pi.getUUID(), new Date()));
        return;
      } else {
        ai.end(InstanceState.FINISHED);
      }
    }
    close(inst, steps.size());
    inst.pi.setState(InstanceState.FINISHED);
  }

  /**
   * Finishes the open steps whose content ends before step i.
   */
  private static void close(final Inst inst, final int i) {
    while (!inst.open.isEmpty() && inst.proc.steps.get(inst.open.peek()).end <= i) {
      inst.acts.get(inst.open.pop()).end(InstanceState.FINISHED);
    }
  }

  private static JobData failedJob(final long id, final ActivityInstanceUUID ai, final ProcessInstanceUUID pi,
      final Date due) {
    return new JobData("invoke", id, false, due,
        "java.net.ConnectException: the stand-in engine reaches no partner service (tried " + due + ")", 0, ai, pi);
  }

  private Inst inst(final ProcessInstanceUUID uuid, final InstanceState... allowed)
      throws InstanceNotFoundException {
    Inst inst = instances.get(uuid);
    if (inst == null) {
      throw new InstanceNotFoundException("No process instance " + uuid);
    }
    if (!Arrays.asList(allowed).contains(inst.pi.getState())) {
      throw new IllegalStateException("Process instance " + uuid + " is " + inst.pi.getState());
    }
    return inst;
  }

  /**
   * Forgets the instance and all that belongs to it.
   */
  private void drop(final Inst inst) {
    instances.remove(inst.pi.getUUID());
    for (ActivityInstance ai : inst.acts) {
      activityInstances.remove(ai.getUUID());
    }
    jobs.values().removeIf(j -> j.getProcessInstanceUUID().equals(inst.pi.getUUID()));
    tasks.values().removeIf(t -> t.inst == inst);
  }

  public synchronized void suspend(final ProcessInstanceUUID uuid) throws InstanceNotFoundException {
    inst(uuid, InstanceState.RUNNING).pi.setState(InstanceState.SUSPENDED);
  }

  public synchronized void resume(final ProcessInstanceUUID uuid) throws InstanceNotFoundException {
    inst(uuid, InstanceState.SUSPENDED).pi.setState(InstanceState.RUNNING);
  }

  public synchronized void exit(final ProcessInstanceUUID uuid) throws InstanceNotFoundException {
    Inst inst = inst(uuid, InstanceState.RUNNING, InstanceState.SUSPENDED);
    for (ActivityInstance ai : inst.acts) {
      if (ai.getState() == InstanceState.RUNNING) {
        ai.end(InstanceState.EXITED);
      }
    }
    for (Task t : tasks.values()) {
      if (t.inst == inst && t.getStatus() != TStatus.COMPLETED) {
        t.setStatus(TStatus.EXITED);
      }
    }
    jobs.values().removeIf(j -> j.getProcessInstanceUUID().equals(uuid));
    inst.pi.setState(InstanceState.EXITED);
  }

  public synchronized boolean remove(final ProcessInstanceUUID uuid) throws InstanceNotFoundException {
    drop(inst(uuid, InstanceState.values()));
    return true;
  }

  public synchronized Set<ProcessInstance> findProcessInstances() {
    Set<ProcessInstance> result = new LinkedHashSet<ProcessInstance>();
    for (Inst inst : instances.values()) {
      result.add(inst.pi);
    }
    return result;
  }

  public synchronized Set<ProcessInstance> findProcessInstances(final ProcessDefinitionUUID uuid)
      throws ProcessNotFoundException {
    Proc proc = proc(uuid);
    Set<ProcessInstance> result = new LinkedHashSet<ProcessInstance>();
    for (Inst inst : instances.values()) {
      if (inst.proc == proc) {
        result.add(inst.pi);
      }
    }
    return result;
  }

  public synchronized PagedResult<ProcessInstance> findProcessInstancesPage(
      final Criteria<ProcessInstance> criteria) {
    List<ProcessInstance> result = new ArrayList<ProcessInstance>();
    for (Inst inst : instances.values()) {
      boolean matches = true;
      for (Restriction r : criteria.getRestrictions()) {
        matches &= matches(r, value(inst.pi, r.getField()));
      }
      if (matches) {
        result.add(inst.pi);
      }
    }
    if (criteria.getOrder() != null) {
      final ProcessInstancesFiltersFields field =
          ProcessInstancesFiltersFields.valueOf(criteria.getOrder().getField().name());
      Comparator<ProcessInstance> comparator = new Comparator<ProcessInstance>() {
        @SuppressWarnings("unchecked")
        public int compare(final ProcessInstance a, final ProcessInstance b) {
          return value(a, field).compareTo(value(b, field));
        }
      };
      Collections.sort(result, criteria.getOrder().isAscending() ? comparator : comparator.reversed());
    }
    int from = Math.min(criteria.getFirstResult(), result.size());
    int to = criteria.getMaxResults() > 0 ? Math.min(from + criteria.getMaxResults(), result.size()) : result.size();
    return new PagedResult<ProcessInstance>(new ArrayList<ProcessInstance>(result.subList(from, to)), result.size());
  }

  /**
   * The instance's value of a field: a String (process id, state name) or a Date.
   */
  @SuppressWarnings("rawtypes")
  private static Comparable value(final ProcessInstance pi, final ProcessInstancesFiltersFields field) {
    switch (field) {
      case PROCESS_ID:
        return pi.getProcessDefinitionUUID().toString();
      case STATE:
        return pi.getState().name();
      case START_DATE:
        return pi.getStartedDate();
      default:
        return pi.getProcessInstanceStateUpdate().get(pi.getProcessInstanceStateUpdate().size() - 1).getDate();
    }
  }

  private static boolean matches(final Restriction r, final Object value) {
    if (r.getValue() != null) {
      return value.toString().equalsIgnoreCase(r.getValue().toString());
    }
    Date date = (Date) value;
    return (r.getMin() == null || !date.before(r.getMin())) && (r.getMax() == null || !date.after(r.getMax()));
  }

  public synchronized ProcessInstance getProcessInstance(final ProcessInstanceUUID uuid)
      throws InstanceNotFoundException {
    return inst(uuid, InstanceState.values()).pi;
  }

  public synchronized ActivityInstance getActivityInstance(final ActivityInstanceUUID uuid)
      throws ActivityInstanceNotFoundException {
    ActivityInstance ai = activityInstances.get(uuid);
    if (ai == null) {
      throw new ActivityInstanceNotFoundException("No activity instance " + uuid);
    }
    return ai;
  }

  public synchronized Set<ActivityInstance> findActivityInstances(final ProcessInstanceUUID uuid)
      throws InstanceNotFoundException {
    return new LinkedHashSet<ActivityInstance>(inst(uuid, InstanceState.values()).acts);
  }

  // ---------------------------------------------------------------- jobs and pending messages

  public synchronized List<JobData> findJobsWithException() {
    return new ArrayList<JobData>(jobs.values());
  }

  /**
   * Runs the job again: with no partner it fails again at once, using up the retries.
   */
  public synchronized void retryJob(final JobData job, final int retries) throws JobNotFoundException {
    JobData old = jobs.get(job.getJobId());
    if (old == null) {
      throw new JobNotFoundException("No job " + job.getJobId());
    }
    Date due = new Date(Math.max(System.currentTimeMillis(), old.getDueDate().getTime() + 1));
    jobs.put(old.getJobId(), failedJob(old.getJobId(), old.getActivityInstanceUUID(), old.getProcessInstanceUUID(),
        due));
  }

  public synchronized List<PendingMessageData> getPendingMessages() {
    return new ArrayList<PendingMessageData>(messages.values());
  }

  public synchronized void removePendingMessage(final PendingMessageData message) {
    messages.remove(message.getMessageId());
  }

  // ---------------------------------------------------------------- human tasks

  /**
   * The task of a peopleActivity, from its presentation elements and its users and groups.
   */
  private void createTask(final Inst inst, final Step step, final ActivityInstance ai) {
    TOrganizationalEntity owners = new TOrganizationalEntity();
    NodeList users = step.people.getElementsByTagNameNS("*", "user");
    for (int i = 0; i < users.getLength(); i++) {
      owners.getUsers().getUser().add(users.item(i).getTextContent().trim());
    }
    NodeList groups = step.people.getElementsByTagNameNS("*", "group");
    for (int i = 0; i < groups.getLength(); i++) {
      owners.getGroups().getGroup().add(groups.item(i).getTextContent().trim());
    }
    String name = text(step.people, "name");
    Task task = new Task(next("task"), name == null ? step.def.getName() : name, text(step.people, "subject"),
        owners);
    task.description = text(step.people, "description");
    task.activity = ai;
    task.inst = inst;
    tasks.put(task.getId(), task);
  }

  private Task task(final String id, final TStatus... allowed) {
    Task task = tasks.get(id);
    if (task == null) {
      throw new IllegalArgumentException("No task " + id);
    }
    if (!Arrays.asList(allowed).contains(task.getStatus())) {
      throw new IllegalStateException("Task " + id + " is " + task.getStatus().value());
    }
    return task;
  }

  /**
   * The task's first potential owner user (the service has no sign-in).
   */
  private static String firstUser(final Task task) {
    List<String> users = task.getPotentialOwners().getUsers().getUser();
    return users.isEmpty() ? null : users.get(0);
  }

  public synchronized List<TTask> getMyTasks(final String taskType, final String genericHumanRole,
      final String workQueue, final List<TStatus> status, final String whereClause, final String createdOnClause,
      final Integer maxTasks) {
    // Every argument is ignored here, so every task is returned whatever its type, its status, the
    // caller's role or the where, created-on and max-tasks clauses. This includes COMPLETED and
    // EXITED tasks. The WS-HumanTask getMyTasks operation filters its result by these arguments.
    return new ArrayList<TTask>(tasks.values());
  }

  public synchronized TTask getTaskInfo(final String identifier) {
    return task(identifier, TStatus.values());
  }

  public synchronized String getTaskDescription(final String identifier, final String contentType) {
    // The contentType argument is ignored and the stored plain description is returned, which is
    // null when the peopleActivity has no description element. WS-HumanTask returns the
    // description in the requested content type.
    return task(identifier, TStatus.values()).description;
  }

  public synchronized void claim(final String identifier) {
    Task task = task(identifier, TStatus.READY);
    task.setStatus(TStatus.RESERVED);
    // The actual owner becomes the first potential owner user, or null when the task lists only
    // groups. No check is made that anyone in particular claims it. Under WS-HumanTask the caller,
    // who must be a potential owner, becomes the actual owner.
    task.setActualOwner(firstUser(task));
  }

  public synchronized void start(final String identifier) {
    Task task = task(identifier, TStatus.READY, TStatus.RESERVED);
    task.setStatus(TStatus.IN_PROGRESS);
    // The actual owner is reset to the first potential owner even when the task was already
    // RESERVED. Under WS-HumanTask, starting a task keeps or sets the caller as the actual owner.
    task.setActualOwner(firstUser(task));
  }

  public synchronized void stop(final String identifier) {
    task(identifier, TStatus.IN_PROGRESS).setStatus(TStatus.RESERVED);
  }

  public synchronized void release(final String identifier) {
    Task task = task(identifier, TStatus.RESERVED, TStatus.IN_PROGRESS);
    task.setStatus(TStatus.READY);
    task.setActualOwner(null);
  }

  public synchronized void suspend(final String identifier) {
    Task task = task(identifier, TStatus.READY, TStatus.RESERVED, TStatus.IN_PROGRESS);
    task.before = task.getStatus();
    task.setStatus(TStatus.SUSPENDED);
  }

  public synchronized void resume(final String identifier) {
    Task task = task(identifier, TStatus.SUSPENDED);
    task.setStatus(task.before);
  }

  /**
   * Completes the task; its activity finishes and the instance's run goes on.
   */
  public synchronized void complete(final String identifier, final Object taskData) {
    Task task = task(identifier, TStatus.IN_PROGRESS);
    task.data = taskData;
    task.setStatus(TStatus.COMPLETED);
    task.activity.end(InstanceState.FINISHED);
    // The run resumes from the step after the peopleActivity. The task data is only kept on the
    // task and never reaches the process.
    run(task.inst);
  }
}
