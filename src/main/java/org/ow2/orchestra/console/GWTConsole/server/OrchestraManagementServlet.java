/*
 * Serves the management console's remote calls by turning each request into calls on engine API
 * objects obtained through getAPI, then copying the returned process definitions, instances,
 * activities, jobs, pending messages and human tasks into the client-side M* transfer objects.
 * Most methods follow one shape: build a UUID from the client's string, make the engine call
 * inside try/catch, log, and rethrow any failure as OrchestraGwtException with a short user
 * message and a detail string carrying the stack trace. A null or false engine result is usually
 * treated as a failure too. Deployment reads an uploaded file from the temporary folder through
 * getContentFile, which deletes it after reading. Instance listings resolve process names through
 * searchProcessName with a per-request map. The only shared state is the static logger.
 */
package org.ow2.orchestra.console.GWTConsole.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import org.granite.util.Base64;
import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.common.gwt.utils.server.OrchestraGwtServlet;
import org.ow2.orchestra.console.GWTConsole.client.Commons.FilterInstanceProcess;
import org.ow2.orchestra.console.GWTConsole.client.ListInstance.MInstance;
import org.ow2.orchestra.console.GWTConsole.client.ListInstance.MInstancePage;
import org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity.MInstanceActivity;
import org.ow2.orchestra.console.GWTConsole.client.ListProcess.MProcess;
import org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity.MProcessActivity;
import org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity.MProcessSubActivity;
import org.ow2.orchestra.console.GWTConsole.client.OrchestraManagementServices;
import org.ow2.orchestra.console.GWTConsole.client.listJobs.MJob;
import org.ow2.orchestra.console.GWTConsole.client.listMessages.MMessage;
import org.ow2.orchestra.console.GWTConsole.client.userTask.MTask;
import org.ow2.orchestra.console.GWTConsole.client.userTask.MTaskDetails;
import org.ow2.orchestra.facade.InstanceManagementAPI;
import org.ow2.orchestra.facade.ManagementAPI;
import org.ow2.orchestra.facade.QueryDefinitionAPI;
import org.ow2.orchestra.facade.QueryRuntimeAPI;
import org.ow2.orchestra.facade.criteria.Criteria;
import org.ow2.orchestra.facade.criteria.Order;
import org.ow2.orchestra.facade.criteria.PagedResult;
import org.ow2.orchestra.facade.criteria.ProcessInstancesFiltersFields;
import org.ow2.orchestra.facade.criteria.ProcessInstancesSortableFields;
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
import org.ow2.orchestra.facade.def.ScopeActivityDefinition;
import org.ow2.orchestra.facade.def.Source;
import org.ow2.orchestra.facade.def.Target;
import org.ow2.orchestra.facade.exception.ActivityInstanceNotFoundException;
import org.ow2.orchestra.facade.exception.ActivityNotFoundException;
import org.ow2.orchestra.facade.exception.InstanceNotFoundException;
import org.ow2.orchestra.facade.exception.JobNotFoundException;
import org.ow2.orchestra.facade.exception.ProcessNotFoundException;
import org.ow2.orchestra.facade.runtime.ActivityInstance;
import org.ow2.orchestra.facade.runtime.ProcessInstance;
import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;
import org.ow2.orchestra.facade.uuid.ActivityInstanceUUID;
import org.ow2.orchestra.facade.uuid.ProcessDefinitionUUID;
import org.ow2.orchestra.facade.uuid.ProcessInstanceUUID;
import org.ow2.orchestra.jaxb.bpmn.Definitions;
import org.ow2.orchestra.jaxb.bpmn.Import;
import org.ow2.orchestra.jaxb.bpmn.JaxbUtil;
import org.ow2.orchestra.util.Misc;
import org.ow2.orchestra.ws_ht.TOrganizationalEntity;
import org.ow2.orchestra.ws_ht.api.TTask;
import org.ow2.orchestra.ws_ht.api.wsdl.TaskOperations;

/**
 * Implements the client service interface on top of OrchestraGwtServlet, whose getAPI supplies the
 * engine API objects. Each public method is an independent remote entry point. They share only the
 * helpers getContentFile and searchProcessName, so a change to either affects deployment or every
 * instance listing.
 */
public class OrchestraManagementServlet extends OrchestraGwtServlet implements
    OrchestraManagementServices {

  /**
   * Logger.
   */
  private static final Logger LOG = Logger
      .getLogger(OrchestraManagementServlet.class.getName());

  /**
   * The method to deploy on orchestra platform.
   * 
   * @param filename
   *            The file path of the bar file.
   */
  public final void deployToOrchestra(final String filename) throws OrchestraGwtException {

	// Logged before the file is touched, so a log holding only this line points to a failure
	// inside getContentFile.
	Misc.fastDynamicLog(LOG, Level.INFO, "deployToOrchestra: RPC call start");

    // Get content of file which name is "filename"
    byte[] buffer = getContentFile(filename);

    // Call the deploy method on orchestra platform
    ProcessDefinition process = null;
    // By now getContentFile has read and deleted the upload, so if deployBar fails, calling again
    // with the same filename ends in a file-not-found error; the client has to upload again.
    try {
      process = OrchestraManagementServlet.this
          .getAPI(ManagementAPI.class).deployBar(buffer);
    } catch (Exception ex) {
      /* Error while deploying file */
      Misc.fastDynamicLog(LOG, Level.SEVERE,
    		  "OrchestraManagement - deployToOchestra :" +
      		  "Unable to deploy file on orchestra server !\n"
          + Misc.getStackTraceFrom(ex));
      // Send message to client
      throw new OrchestraGwtException(
          "Unable to deploy file on orchestra server !",
          "OrchestraManagement - deployToOchestra : \n"
          + Misc.getStackTraceFrom(ex));
    }

    // A null definition returned without an exception still counts as a failure, so the client
    // sees success only when the engine handed back a definition.
    if (process != null) {
      // Deploy done
      Misc.fastDynamicLog(LOG, Level.INFO,
          "deployToOrchestra: File " + filename + " deployed");
      // The name and deployed date come from the returned definition, so these lines show what the
      // engine recorded, not what the archive file was called.
      Misc.fastDynamicLog(LOG, Level.INFO,
          "name: " + process.getName());
      Misc.fastDynamicLog(LOG, Level.INFO,
          "deployed date: " + process.getDeployedDate());
    } else {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
    		  "OrchestraManagement - deployToOchestra " +
    		  ": Fail to deploy " + filename);
      // Send exception message to client
      throw new OrchestraGwtException("Error while deploy to orchestra server !",
          "OrchestraManagement - deployToOrchestra : Fail to deploy " + filename);
    }
  }

  /**
   * Remove completly (undeploy) the process specified by processUUID.
   * 
   * @param processUUID
   *            Unique process identifier of the process to be removed.
   */
  @Override
  public final void undeployFromOrchestra(final String processUUID) throws OrchestraGwtException {

    // The string is wrapped as given, with no format check here. Whatever the engine does with an
    // unknown id, an exception and a false result both end as OrchestraGwtException.
    ProcessDefinitionUUID uuid = new ProcessDefinitionUUID(processUUID);
    // Starts false so that only an explicit true from undeploy counts as success.
    boolean res = false;
    try {
      res = OrchestraManagementServlet.this
          .getAPI(ManagementAPI.class).undeploy(uuid);
    } catch (Exception ex) {
      // The stack trace is both logged and placed in the exception detail, so the client can show
      // the same diagnostics as the server log.
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - undeployFromOchestra :Fail to undeploy process with uuid = " + processUUID
            + "\n" + Misc.getStackTraceFrom(ex));
      throw new OrchestraGwtException(
          "Fail to undeploy process with uuid = " + processUUID,
          "OrchestraManagement - undeployFromOrchestra : \n"
              + Misc.getStackTraceFrom(ex));
    }
    // Undeploy done
    if (res) {
      Misc.fastDynamicLog(LOG, Level.INFO,
          "OrchestraManagement - undeployFromOchestra : File with uuid = " + processUUID + " undeployed");
    } else {
      // A false return has no stack trace to forward, so both the log and the detail repeat only
      // the uuid.
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - undeployFromOchestra :Fail to undeploy process with uuid = " + processUUID);
      throw new OrchestraGwtException("Fail to undeploy process with uuid = " + processUUID,
          "OrchestraManagement - undeployFromOrchestra : Fail to undeploy process with uuid = " + processUUID);
    }
  }

  /**
   * Retire the process state corresponding to processUUID.
   * 
   * @param processUUID
   *            Unique process identifier of the process to be retired.
   */
  @Override
  public final void retireProcess(final String processUUID) throws OrchestraGwtException {

    // Same pattern as undeployFromOrchestra: wrap the id, call retire, treat an exception or a
    // false result as failure.
    ProcessDefinitionUUID uuid = new ProcessDefinitionUUID(processUUID);
    // Only an explicit true from retire is success; the initial false covers every other path.
    boolean res = false;
    try {
      res = OrchestraManagementServlet.this
          .getAPI(ManagementAPI.class).retire(uuid);
    } catch (Exception ex) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - retireProcess :Fail to retire process with uuid = " + processUUID + "\n"
            + Misc.getStackTraceFrom(ex));
      throw new OrchestraGwtException(
          "Fail to retire process with uuid = " + processUUID,
          "OrchestraManagement - retireProcess : \n" + Misc.getStackTraceFrom(ex));
    }
    // Retire done
    if (res) {
      Misc.fastDynamicLog(LOG, Level.INFO,
          "OrchestraManagement - retireProcess : Process with uuid = " + processUUID + " retired");
    } else {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - retireProcess :Fail to retire process with uuid = " + processUUID);
      // Thrown after a normal call that returned false, so the detail has the uuid but no stack
      // trace.
      throw new OrchestraGwtException("Fail to retire process with uuid = " + processUUID,
          "OrchestraManagement - retireProcess : Fail to retire process with uuid = " + processUUID);
    }
  }

  /**
   * Activate the process state corresponding to processUUID.
   * 
   * @param processUUID
   *            Unique process identifier of the process to be activated.
   */
  @Override
  public final void activateProcess(final String processUUID) throws OrchestraGwtException {

    // Same pattern again with activate: only a true result returns normally.
    ProcessDefinitionUUID uuid = new ProcessDefinitionUUID(processUUID);
    boolean res = false;
    try {
      res = OrchestraManagementServlet.this
          .getAPI(ManagementAPI.class).activate(uuid);
    } catch (Exception ex) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - activateProcess "
        + ":Fail to activate process with uuid = " + processUUID
        + "\n" + Misc.getStackTraceFrom(ex));
      // The client message names the uuid, and the detail carries the engine exception's stack
      // trace.
      throw new OrchestraGwtException(
          "Fail to activate process with uuid = " + processUUID,
          "OrchestraManagement - activateProcess : \n" + Misc.getStackTraceFrom(ex));
    }
    // Activate done
    if (res) {
      Misc.fastDynamicLog(LOG, Level.INFO,
          "OrchestraManagement - activateProcess : Process with uuid = " + processUUID + " activated");
    } else {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - activateProcess "
        + ":Fail to activate process with uuid = " + processUUID);
      // The false-result branch: the engine answered without an exception but did not activate the
      // process.
      throw new OrchestraGwtException("Fail to activate process with uuid = " + processUUID,
          "OrchestraManagement - activateProcess : Fail to activate process with uuid = " + processUUID);
    }
  }

  /**
   * Gets all deployed process meta informations.
   * 
   * @return List of MProcess objects containing process metainformations
   *         (with name, namespace, version, date, state, uuid).
   */
  @Override
  public final List<MProcess> getProcesses() throws OrchestraGwtException {

    // Filled in the order the engine returned the definitions; no sorting is done here.
    List<MProcess> mProcessList = new ArrayList<MProcess>(); // The process definitions list
    MProcess p;
    List<ProcessDefinition> processDefinitionList = null;
    try {
      // A single engine call lists every deployed definition; nothing is paged or filtered.
      processDefinitionList = OrchestraManagementServlet.this.getAPI(
    		  QueryDefinitionAPI.class).findProcessDefinitions();
    } catch (Exception ex) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "Error while sending request to orchestra server !");
      // Send message to client
      throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - getProcesses : \n" + Misc.getStackTraceFrom(ex));
    }

    // A null list counts as an engine failure, while an empty list is returned as an empty result.
    if (processDefinitionList != null) {
      // Retrieve name, namespace, version, date, state and uuid
      // from each object in returned list
      for (ProcessDefinition pro : processDefinitionList) {
        // The state enum is sent as its toString in lower case, so the client must compare against
        // lower-case names. Both the deployed and undeployed dates are copied, so the client can
        // show when a definition left service.
        p = new MProcess(pro.getUUID().toString(), pro.getName(),
            pro.getNameSpace(), pro.getVersion(),
            pro.getDeployedDate(), pro.getUndeployedDate(),
            pro.getState().toString().toLowerCase());
        // Add the new MProcess object to the returned list
        mProcessList.add(p);
      }
      return mProcessList;
    } else {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
    		  "OrchestraManagement - getProcesses :" +
    		  "Unable to get process list on orchestra server !\n" +
    		  "The return result of orchestra is null.");
      // Send exception message to client
      throw new OrchestraGwtException("Unable to get process list on orchestra server !",
          "OrchestraManagement - getProcesses : The return result of orchestra is null.");
    }
  }

  /**
   * Gets a process meta informations.
   * 
   * @param processUUID
   *            the process unique identifier
   * @return MProcess object containing process metainformations (with name, namespace, version, date, state, uuid)
   */
  @Override
  public final MProcess getProcess(final String processUUID) throws OrchestraGwtException {

    ProcessDefinition processDef = null;
    try {
      // The client's string is wrapped as a definition uuid and looked up directly.
      processDef = OrchestraManagementServlet.this.getAPI(
        QueryDefinitionAPI.class).getProcessDefinition(
          new ProcessDefinitionUUID(processUUID));
    } catch (Exception ex) {
      // The detail text names getProcesses, so in the client dialog this failure looks the same as
      // a failure of the list call.
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "Error while sending request to orchestra server !");
      // Send message to client
      throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - getProcesses : \n" + Misc.getStackTraceFrom(ex));
    }
    if (processDef != null) {
      // Same field order and lower-casing as getProcesses, so the client handles one definition
      // and a list the same way.
      return new MProcess(processDef.getUUID().toString(),
          processDef.getName(), processDef.getNameSpace(),
          processDef.getVersion(), processDef.getDeployedDate(),
          processDef.getUndeployedDate(),
          processDef.getState().toString().toLowerCase());
    } else {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getProcess :"
        + "Unable to get process information on orchestra server !\n"
        + "The return result of orchestra is null.");
      throw new OrchestraGwtException(
          "Unable to get process information on orchestra server !",
          "OrchestraManagement - getProcess : The return result of orchestra is null.");
    }
  }

  /**
   * Gets all process instances meta informations.
   * 
   * @return List of MInstance objects containing instance metainformations
   *         (with state, startdate, processid(uuid), processname, lastchangedate, processdefinitionid).
   */
  @Override
  public final List<MInstance> getInstances(final String processId) throws OrchestraGwtException {

    // One MInstance per engine instance, in the set's iteration order; Set gives no order
    // guarantee.
    List<MInstance> mInstanceList = new ArrayList<MInstance>(); // The process instances list
    Set<ProcessInstance> processInstanceSet = null;

    // Get all instances of all process definitions
    if (processId == null) {
      // A null processId asks for every instance of every definition.
      try {
        processInstanceSet = OrchestraManagementServlet.this
            .getAPI(QueryRuntimeAPI.class).findProcessInstances();
      } catch (Exception ex) {
        Misc.fastDynamicLog(LOG, Level.SEVERE,
        		"Error while accessing instances list !\n");
        throw new OrchestraGwtException(
            "Error while accessing instances list !",
            "OrchestraManagement - getInstances : \n" + Misc.getStackTraceFrom(ex));
      }
    } else {
      // ProcessNotFoundException is caught before the generic Exception so the detail can say that
      // the definition does not exist on the engine.
      try {
        // Get all instances of processId
        processInstanceSet = OrchestraManagementServlet.this
            .getAPI(QueryRuntimeAPI.class).findProcessInstances(
                new ProcessDefinitionUUID(processId));
      } catch (ProcessNotFoundException pnfe) {
        // Process was not found on orchestra
        Misc.fastDynamicLog(LOG, Level.SEVERE,
            "Error while accessing instances list of process " + processId + " !\n" +
                "The process was not found on orchestra");
        throw new OrchestraGwtException("Error while accessing instances list of process " + processId
            + " !",
            "OrchestraManagement - getInstances : The process was not found on orchestra\n"
            + Misc.getStackTraceFrom(pnfe));
      } catch (Exception ex) {
        // Unknown error while accessing the instances
        Misc.fastDynamicLog(LOG, Level.SEVERE,
            "Error while accessing instances list of process " + processId + " !\n");
        throw new OrchestraGwtException("Error while accessing instances list of process " + processId
            + " !",
            "OrchestraManagement - getInstances :\n"
            + Misc.getStackTraceFrom(ex));
      }
    }

    if (processInstanceSet != null) {
      // Instances carry only the definition uuid, so the name is found through searchProcessName.
      String processName; // we need to make a new call on orchestra to retrieve
                          // the process name
      // because ProcessInstance object does not store the process name
      Map<ProcessDefinitionUUID, String> processNameMap = new HashMap<ProcessDefinitionUUID, String>();

      // Retrieve name, namespace, version, date, state and uuid
      // from each element in set
      for (ProcessInstance i : processInstanceSet) {
        // 1- search in the map if we already have searched
        // the corresponding process
        processName = searchProcessName(processNameMap,
            i.getProcessDefinitionUUID());
        // The last-change date is the date of the final entry in getProcessInstanceStateUpdate:
        // with three updates, size() - 1 selects index 2. The list must hold at least one entry,
        // otherwise get(-1) throws.
        mInstanceList.add(new MInstance(i.getProcessInstanceUUID()
            .toString(), i.getProcessDefinitionUUID().toString(),
            // 2- else make a new call on orchestra
            processName, i.getState().toString()
                .toLowerCase(), i.getStartedDate(),
            // last update date
            i.getProcessInstanceStateUpdate().get(
                i.getProcessInstanceStateUpdate().size() - 1)
                .getDate()));
      }
      return mInstanceList;
    } else {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getInstances "
        + ":Unable to get instances list on orchestra server !\n"
        + "The return result of orchestra is null.");
      throw new OrchestraGwtException(
          "Unable to get instances list on orchestra server !",
          "OrchestraManagement - getInstances : The return result of orchestra is null.");
    }
  }

  /**
   * Builds a Criteria from the paging, sort and filter arguments, asks the engine for one page,
   * and returns the mapped instances together with the engine's total count so the client can size
   * its pager.
   */
  public MInstancePage getInstances(int pageStart, int pageLength, String sortColumn, boolean isAscending,
      String processId, FilterInstanceProcess filterState) throws OrchestraGwtException {

    // Returned with its instance list filled below and its total count set once the page is in.
    MInstancePage mInstancePage = new MInstancePage();
    PagedResult<ProcessInstance> page = null;
    
    // pageStart is handed to setFirstResult and pageLength to setMaxResults unchanged, so the
    // client owns the paging arithmetic.
    Criteria<ProcessInstance> criteria = new Criteria<ProcessInstance>()
    .setFirstResult(pageStart)
    .setMaxResults(pageLength);

    // A null or empty sortColumn sets no order, leaving the order up to the engine.
    if (sortColumn != null && !"".equals(sortColumn)) {
      Order<ProcessInstance> order;
      // Labels are the client's column headers, matched without regard to case, so "start date"
      // also selects START_DATE.
      if (sortColumn.equalsIgnoreCase("Last Update Date")) {
        order = new Order<ProcessInstance>(ProcessInstancesSortableFields.LAST_UPDATE_DATE, isAscending);
      } else if (sortColumn.equalsIgnoreCase("Start Date")) {
        order = new Order<ProcessInstance>(ProcessInstancesSortableFields.START_DATE, isAscending);
      } else if (sortColumn.equalsIgnoreCase("State")) {
        order = new Order<ProcessInstance>(ProcessInstancesSortableFields.STATE, isAscending);
      } else {
        // Any other non-empty label throws the unchecked IllegalStateException instead of
        // OrchestraGwtException. Renaming a column header on the client therefore needs a matching
        // change here.
        throw new IllegalStateException("Unsupported Process instance sortable field.");
      }
      criteria.setOrder(order);
    }
    
    if (processId != null) {
      // The definition restriction applies whether or not filterState is given.
      criteria.addRestriction(Restriction.eq(ProcessInstancesFiltersFields.PROCESS_ID, new ProcessDefinitionUUID(processId)));
    }
   
    // Add filtering
    if (filterState != null) {
      // A null state adds no state restriction, so every state passes.
      if (filterState.getState() != null) {
        criteria.addRestriction(Restriction.eq(ProcessInstancesFiltersFields.STATE, filterState.getState()));
      }
      
      // With both start bounds, a between restriction is added only when from is strictly before
      // to. Equal or reversed bounds add no start-date restriction at all: from and to on the same
      // instant return instances with any start date.
      if (filterState.getStartFrom() != null && filterState.getStartTo() != null && filterState.getStartFrom().before(filterState.getStartTo())) {
        criteria.addRestriction(Restriction.between(ProcessInstancesFiltersFields.START_DATE, filterState.getStartFrom(), filterState.getStartTo()));
      }
      
      // Only a lower bound: ge keeps instances started at or after it.
      if (filterState.getStartFrom() != null && filterState.getStartTo() == null) {
        criteria.addRestriction(Restriction.ge(ProcessInstancesFiltersFields.START_DATE, filterState.getStartFrom())); 
      }
      
      // Only an upper bound: le keeps instances started at or before it.
      if (filterState.getStartFrom() == null && filterState.getStartTo() != null) {
        criteria.addRestriction(Restriction.le(ProcessInstancesFiltersFields.START_DATE, filterState.getStartTo()));
      }
      
      // The "end" bounds filter on LAST_UPDATE_DATE, not on a finish time, and follow the
      // start-date rules: between only when from precedes to, one-sided bounds become ge or le.
      if (filterState.getEndFrom() != null && filterState.getEndTo() != null && filterState.getEndFrom().before(filterState.getEndTo())) {
        criteria.addRestriction(Restriction.between(ProcessInstancesFiltersFields.LAST_UPDATE_DATE, filterState.getEndFrom(), filterState.getEndTo()));
      }
      
      if (filterState.getEndFrom() != null && filterState.getEndTo() == null) {
        // Open-ended lower bound on the last update date.
        criteria.addRestriction(Restriction.ge(ProcessInstancesFiltersFields.LAST_UPDATE_DATE, filterState.getEndFrom())); 
      }
      
      if (filterState.getEndFrom() == null && filterState.getEndTo() != null) {
        // Open-ended upper bound on the last update date.
        criteria.addRestriction(Restriction.le(ProcessInstancesFiltersFields.LAST_UPDATE_DATE, filterState.getEndTo()));
      }
    }
    
    // Get the requested page of instances
    try {
      // One engine call applies paging, ordering and every restriction added above.
      page = OrchestraManagementServlet.this
          .getAPI(QueryRuntimeAPI.class).findProcessInstancesPage(criteria);
    } catch (Exception ex) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "Error while accessing instances list !\n");
      throw new OrchestraGwtException(
          "Error while accessing instances list !",
          "OrchestraManagement - getInstances : \n" + Misc.getStackTraceFrom(ex));
    }

    // A null page counts as an engine failure; an empty page returns normally with no instances.
    if (page != null) {
      
      String processName; // we need to make a new call on orchestra to retrieve
                          // the process name
      // because ProcessInstance object does not store the process name
      Map<ProcessDefinitionUUID, String> processNameMap = new HashMap<ProcessDefinitionUUID, String>();

      // Retrieve name, namespace, version, date, state and uuid
      // from each element in set
      for (ProcessInstance i : page.getElements()) {
        // 1- search in the map if we already have searched
        // the corresponding process
        processName = searchProcessName(processNameMap,
            i.getProcessDefinitionUUID());
                
        // Built the same way as in the unpaged getInstances, including taking the last state
        // update as the last-change date, so that list must not be empty.
        mInstancePage.getInstances().add(
            new MInstance(
                i.getProcessInstanceUUID().toString(), 
                i.getProcessDefinitionUUID().toString(),
                // 2- else make a new call on orchestra
                processName, 
                i.getState().toString().toLowerCase(), 
                i.getStartedDate(),
                // last update date
                i.getProcessInstanceStateUpdate().get(
                    i.getProcessInstanceStateUpdate().size() - 1)
                    .getDate()
            )
        );
      }
      
      // The total comes from the engine's whole filtered result, not from this page, so a page of
      // 20 rows may carry a total of 135.
      mInstancePage.setTotalInstancesCount(page.getTotalElementsCount());
  
      return mInstancePage;
    } else {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getInstances "
        + ":Unable to get instances list on orchestra server !\n"
        + "The return result of orchestra is null.");
      throw new OrchestraGwtException(
          "Unable to get instances list on orchestra server !",
          "OrchestraManagement - getInstances : The return result of orchestra is null.");
    }
  }

  /**
   * Gets a process instance meta informations.
   * 
   * @param instanceId
   *            The instance unique identifier (uuid)
   * @return MInstance La structure MInstance contenant les informations de
   *         l'instance. 1. instanceId (uuid); 2. processId (uuid) ;3. processName ; 4. instanceState ; 5. startDate ; 6. lastChangeDate
   */
  @Override
  public final MInstance getInstance(final String instanceId) throws OrchestraGwtException {

    // A null or empty id returns null without calling the engine, so callers must allow a null
    // result, unlike the listing methods, which never return null.
    if(instanceId == null || instanceId.equals("")){
      return null;
    }
    
    ProcessInstance processInstance = null;
    // InstanceNotFoundException is caught before the generic Exception so the detail can say that
    // the instance does not exist.
    try {
      // Get the specific instance
      processInstance = OrchestraManagementServlet.this
        .getAPI(QueryRuntimeAPI.class).getProcessInstance(
          new ProcessInstanceUUID(instanceId));
    } catch (InstanceNotFoundException pnfe) {
      // Instance was not found on orchestra
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "Error while accessing instance information ( id = " + instanceId + " ) !\n" +
        "The instance was not found on orchestra");
      throw new OrchestraGwtException("Error while accessing instance information ( id = " + instanceId
          + " ) !",
          "OrchestraManagement - getInstance : The instance was not found on orchestra\n"
          + Misc.getStackTraceFrom(pnfe));
    } catch (Exception ex) {
      // Unknown error while accessing the process instance
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "Error while accessing instance information ( id = " + instanceId + " ) !");
      throw new OrchestraGwtException("Error while accessing instance information ( id = " + instanceId
          + " ) !",
          "OrchestraManagement - getInstance :\n"
          + Misc.getStackTraceFrom(ex));
    }

    if (processInstance != null) {
      // A null map is passed, so searchProcessName queries the engine every time for this single
      // instance.
      String processName; // we need to make a new call on orchestra to
                          // retrieve the process name
      processName = searchProcessName(null,
          processInstance.getProcessDefinitionUUID());

      // The last-change date uses the final state update, so an instance with no state updates
      // would fail at get(-1).
      return new MInstance(
        // uuid
        processInstance.getUUID().toString(),
        // parent process uuid
        processInstance.getProcessDefinitionUUID().toString(),
        // parent process name
        processName,
        // instance state
        processInstance.getState().toString().toLowerCase(),
        // start date
        processInstance.getStartedDate(),
        // last change date
        processInstance.getProcessInstanceStateUpdate().get(
          processInstance.getProcessInstanceStateUpdate().size() - 1)
          .getDate());
    } else {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getInstance "
        + ":Unable to get instance information on orchestra server !\n"
        + "The return result of orchestra is null.");
      throw new OrchestraGwtException(
          "Unable to get instance information on orchestra server !",
          "OrchestraManagement - getInstance : The return result of orchestra is null.");
    }
  }

  /**
   * Gets an activity instance meta informations.
   * 
   * @param activityId
   *            The activity instance uuid
   * @return MInstanceActivity contenant les informations de l'instance d'activité. 
   *         1. id de l'activité; 2. id de la définition de l'activité ;3. nom de l'activité 
   */
  @Override
  public final MInstanceActivity getActivity(final String activityId) throws OrchestraGwtException {
    // Both variables are filled inside the try; activityName doubles as the success marker checked
    // after it.
    ActivityInstance activityInstance = null;
    String activityName = null;

    // Two calls in sequence: the activity instance, then its definition for the name. If the first
    // throws, the second never runs and the matching catch below reports it.
    try {
      // Get the instance activity object from orchestra
      activityInstance = OrchestraManagementServlet.this
      .getAPI(QueryRuntimeAPI.class).getActivityInstance(
        new ActivityInstanceUUID(activityId));
      // Get the activity definition object from orchestra
      activityName = OrchestraManagementServlet.this
      .getAPI(QueryDefinitionAPI.class).getActivityDefinition(
          activityInstance.getDefinitionUUID()).getName();
    } catch (ActivityNotFoundException pnfe) {
      // activity was not found on orchestra
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getActivity "
        + ":Unable to get activity information on orchestra server !\n");
      // The two not-found exceptions are caught separately so the detail names which lookup
      // failed. Unlike most handlers in this class, these three send no stack trace to the client.
      throw new OrchestraGwtException(
          "Unable to get activity information on orchestra server !",
          "OrchestraManagement - getActivity : Activity not found !");
    } catch(ActivityInstanceNotFoundException ainfe){
      // activity instance was not found on orchestra
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getActivity "
        + ":Unable to get activity information on orchestra server !\n"
        + "Instance activity not found !");
      throw new OrchestraGwtException(
          "Unable to get activity information on orchestra server !",
          "OrchestraManagement - getActivity : Instance activity not found !");
    } catch(Exception e){
      // Other exception
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getActivity "
        + ":Unable to get activity information on orchestra server !\n"
        + "Unknown error !");
      throw new OrchestraGwtException(
          "Unable to get activity information on orchestra server !",
          "OrchestraManagement - getActivity : Unknown error !");
    }

    // A null name from the definition is treated as a failed lookup. Type and state are sent as
    // plain toString values, not lower-cased as instance and process states are.
    if (activityName != null) {
      return new MInstanceActivity(
        activityInstance.getUUID().toString(),
        activityInstance.getDefinitionUUID().toString(),
        activityName, activityInstance.getType().toString(),
        activityInstance.getState().toString(),
        activityInstance.getStartedDate(),
        activityInstance.getEndedDate());
    } else {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getActivity "
        + ":Unable to get activity information on orchestra server !\n"
        + "The return result of orchestra is null.");
      throw new OrchestraGwtException(
          "Unable to get activity information on orchestra server !",
          "OrchestraManagement - getActivity : The return result of orchestra is null.");
    }
  }

  /**
   * Suspend the instance specified by instanceId.
   * 
   * @param instanceId
   *            Unique instance identifier of the instance to be suspended.
   */
  @Override
  public final void suspendInstance(final String instanceId) throws OrchestraGwtException {
    
    // Declared outside the try but assigned inside, so an exception from the UUID constructor is
    // converted like an engine error.
    ProcessInstanceUUID inst;
    try{
      inst = new ProcessInstanceUUID(instanceId);
      // The call returns nothing that is checked; success is simply the absence of an exception.
      OrchestraManagementServlet.this
        .getAPI(InstanceManagementAPI.class).suspend(inst);
      
    } catch (InstanceNotFoundException infe){
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - suspendInstance " + 
          ":Error, instance " + instanceId + " not found !\n" +
          Misc.getStackTraceFrom(infe));
      // Instance-not-found gets its own detail text; any other failure falls to the generic
      // handler below.
      throw new OrchestraGwtException(
          "Error while suspending the instance with uuid " + instanceId + " !",
          "OrchestraManagement - suspendInstance : Error, instance not found !\n"
            + Misc.getStackTraceFrom(infe));
    } catch (Exception ex) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - suspendInstance " + 
          ":Error while suspending instance : " + instanceId + " !\n" +
          Misc.getStackTraceFrom(ex));
      throw new OrchestraGwtException(
          "Error while suspending the instance with uuid " + instanceId + " !",
          "OrchestraManagement - suspendInstance : \n"
            + Misc.getStackTraceFrom(ex));
    }

    // Suspend done
  }

  /**
   * Resume the instance specified by instanceId.
   * 
   * @param instanceId
   *            Unique instance identifier of the instance to be resumed.
   */
  @Override
  public final void resumeInstance(final String instanceId) throws OrchestraGwtException {
    // Same shape as suspendInstance, with resume as the engine call.
    ProcessInstanceUUID inst;
    try{
      inst = new ProcessInstanceUUID(instanceId);
      // No result is checked; completing without an exception means the resume went through.
      OrchestraManagementServlet.this
        .getAPI(InstanceManagementAPI.class).resume(inst);

    } catch (InstanceNotFoundException infe){
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - resumeInstance " + 
          ":Error, instance " + instanceId + " not found !\n" +
          Misc.getStackTraceFrom(infe));
      throw new OrchestraGwtException(
          "Error while resuming the instance with uuid " + instanceId + " !",
          "OrchestraManagement - resumeInstance : Error, instance not found !\n"
            + Misc.getStackTraceFrom(infe));
    } catch (Exception ex) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - resumeInstance " + 
          ":Error while resuming instance : " + instanceId + " !\n" +
          Misc.getStackTraceFrom(ex));
      throw new OrchestraGwtException(
          "Error while resuming the instance with uuid " + instanceId + " !",
          "OrchestraManagement - resumeInstance : \n"
            + Misc.getStackTraceFrom(ex));
    }
    // Resume done
  }

  /**
   * Exit the instance specified by instanceId.
   * 
   * @param instanceId
   *            Unique instance identifier of the instance to be exited.
   */
  @Override
  public final void exitInstance(final String instanceId) throws OrchestraGwtException {
    try {
      // The uuid is built inline inside the try, so a bad id string is reported through the same
      // handlers as an engine error.
      OrchestraManagementServlet.this
        .getAPI(InstanceManagementAPI.class).exit(new ProcessInstanceUUID(instanceId));

    } catch (InstanceNotFoundException infe) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - exitInstance " + 
          ":Error, instance " + instanceId + " not found !\n" +
          Misc.getStackTraceFrom(infe));
      throw new OrchestraGwtException(
          "Error while exiting the instance with uuid " + instanceId + " !",
          "OrchestraManagement - exitInstance : Error, instance not found !\n"
            + Misc.getStackTraceFrom(infe));
    } catch (Exception ex) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - exitInstance " + 
          ":Error while exiting instance : " + instanceId + " !\n" +
          Misc.getStackTraceFrom(ex));
      throw new OrchestraGwtException(
          "Error while exiting the instance with uuid " + instanceId + " !",
          "OrchestraManagement - exitInstance : \n"
            + Misc.getStackTraceFrom(ex));
    }
    // Exit done
  }

  /**
   * Removes instance specified by uuid instanceId from Orchestra server
   * 
   * @param instanceId
   *            The instance uuid
   */
  @Override
  public void removeInstance(final String instanceId) throws OrchestraGwtException {
    // Starts false so that only an explicit true from remove counts as success.
    boolean res = false;

    // Removal goes through InstanceManagementAPI, whereas removeProcess below uses ManagementAPI.
    try {
      // Try to remove the instance
      res = OrchestraManagementServlet.this
        .getAPI(InstanceManagementAPI.class).remove(new ProcessInstanceUUID(instanceId));
    } catch (Exception ex) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - removeInstance " + 
           ": Error while removing the instance with uuid " + instanceId + " !" +
           Misc.getStackTraceFrom(ex));
      throw new OrchestraGwtException(
          "Error while removing the instance with id " + instanceId + " !",
          "OrchestraManagement - removeInstance : \n"
            + Misc.getStackTraceFrom(ex));
    }
    // A normal return of false is still an error for the client, with the uuid but no stack trace
    // in the detail.
    if (!res) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - removeInstance "
           + ":Fail to remove instance with id = " + instanceId + ", return result was wrong !");
      throw new OrchestraGwtException("Fail to remove instance with id = " + instanceId,
          "OrchestraManagement - removeInstance : Fail to remove instance with id = "
            + instanceId + ", return result was wrong !");
    }
    // Remove done
  }

  /**
   * Removes the process specified by uuid id from Orchestra server.
   * 
   * @param processId
   *            The process uuid
   */
  @Override
  public void removeProcess(final String processId) throws OrchestraGwtException {
    // As in removeInstance, only an explicit true result lets the method return normally.
    boolean res = false;

    // Uses ManagementAPI.remove, which is a separate operation from undeploy in
    // undeployFromOrchestra.
    try {
      // Try to remove the process
      res = OrchestraManagementServlet.this
        .getAPI(ManagementAPI.class).remove(new ProcessDefinitionUUID(processId));
    } catch (Exception ex) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - removeProcess " + 
           ": Error while removing the process with uuid " + processId + " !" +
           Misc.getStackTraceFrom(ex));
      throw new OrchestraGwtException(
          "Error while removing the process with uuid " + processId + " !",
          "OrchestraManagement - removeProcess : \n"
            + Misc.getStackTraceFrom(ex));
    }

    // Remove done
    if (!res) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - removeProcess "
           + ":Fail to remove process with id = " + processId + ", return result was wrong !");
      throw new OrchestraGwtException("Fail to remove process with id = " + processId,
          "OrchestraManagement - removeProcess : Fail to remove process with id = " + processId
            + ", return result was wrong !");
    }
  }

  /**
   * Récupère les activités d'un processus donné.
   * 
   * @param processId
   *            l'identifiant unique du processus.
   */
  @Override
  public final List<MProcessActivity> getProcessActivities(final String processId)
      throws OrchestraGwtException {

    // One MProcessActivity per activity definition of the process, each carrying child ids, link
    // names and handler sub-activities so the client can rebuild the structure.
    List<MProcessActivity> mProcessActivityList = new ArrayList<MProcessActivity>(); // The activity definitions list
    // Reused across iterations; each pass creates a fresh object before adding it.
    MProcessActivity a = null;
    List<String> children = null;
    List<MProcessSubActivity> subActivities = null;

    Set<ActivityDefinition> processActivitySet = null;
    try {
      // The error detail below names getInstanceActivities, so this failure reads in the client
      // like a failure of the instance-level call.
      processActivitySet = OrchestraManagementServlet.this
          .getAPI(QueryDefinitionAPI.class).findActivityDefinitions(
              new ProcessDefinitionUUID(processId));
    } catch (Exception ex) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "Error while sending request to orchestra server !");
      // Send message to client
      throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - getInstanceActivities : \n"
            + Misc.getStackTraceFrom(ex));
    }
    // A null set counts as an engine failure; an empty set yields an empty list.
    if (processActivitySet != null) {
      // Each definition is classified by the first matching instanceof branch, so order matters.
      // The cast in the scope branch shows scopes are also single-child definitions; moving the
      // generic single-child branch above it would drop the scope's handler list.
      for (ActivityDefinition t : processActivitySet) {
        // Both lists are reset on every pass so a previous activity's lists never leak in; null
        // tells the client "none", as opposed to an empty list.
        children = null;
        subActivities = null;
        if (t instanceof IfActivityDefinition) {
          // Child order is the enclosed activity first, then each else-if in list order, then the
          // optional else: an if with two else-ifs and an else gives four child ids.
          children = new ArrayList<String>();
          IfActivityDefinition ifAct = (IfActivityDefinition) t;
          children.add(ifAct.getEnclosedActivityUUID().toString());
          for (ElseIfDefinition elseIfAct : ifAct.getElseIfDefinitionList()) {
            children.add(elseIfAct.getActivityDefinitionUUID().toString());
          }
          if (ifAct.getElseDefinition() != null) {
            children.add(ifAct.getElseDefinition()
                .getActivityDefinitionUUID().toString());
          }
        } else if (t instanceof PickActivityDefinition) {
          // Pick branches are reported only as sub-activities, alarms then messages, labelled
          // ON_ALARM and ON_MESSAGE; children stays null for a pick.
          subActivities = new ArrayList<MProcessSubActivity>();
          PickActivityDefinition pickAct = (PickActivityDefinition) t;
          // Search on alarms
          for (OnAlarmDefinition onAlarm : pickAct.getOnAlarmDefinitionList()) {
            // Create the new subActivity object
            MProcessSubActivity child = new MProcessSubActivity("ON_ALARM", onAlarm
                .getActivityDefinitionUUID().toString());
            // Add new child to the subactivities list
            subActivities.add(child);
          }
          // Search on messages
          for (OnMessageDefinition onMessage : pickAct.getOnMessageDefinitionList()) {
            // Create the new subActivity object
            MProcessSubActivity child = new MProcessSubActivity("ON_MESSAGE", onMessage
                .getActivityDefinitionUUID().toString());
            // Add new child to the subactivities list
            subActivities.add(child);
          }
        } else if (t instanceof ScopeActivityDefinition) {
          // Scope handlers are listed in a fixed order: every ON_ALARM, every ON_EVENT, every
          // FAULT_HANDLER, then exactly one COMPENSATION_HANDLER and one TERMINATION_HANDLER.
          subActivities = new ArrayList<MProcessSubActivity>();
          // The cast is certain here because the branch was selected by the matching instanceof
          // test.
          ScopeActivityDefinition scopeAct = (ScopeActivityDefinition) t;
          // Search for "On Alarm" handlers
          for (OnAlarmDefinition onAlarm : scopeAct.getOnAlarmEventHandlers()) {
            // Create the new subActivity object
            MProcessSubActivity child = new MProcessSubActivity("ON_ALARM", onAlarm
                .getActivityDefinitionUUID().toString());
            // Add new child to the subactivities list
            subActivities.add(child);
          }
          // Search for "On Event" handlers
          for (OnEventDefinition onMessage : scopeAct.getOnEventEventHandlers()) {
            // Create the new subActivity object
            MProcessSubActivity child = new MProcessSubActivity("ON_EVENT", onMessage
                .getActivityDefinitionUUID().toString());
            // Add new child to the subactivities list
            subActivities.add(child);
          }
          // Search for "Fault handlers"
          for (ActivityDefinitionUUID faultHandlerUUID : scopeAct.getFaultHandlerUUIDs()) {
            // Create the new subActivity object
            MProcessSubActivity child = new MProcessSubActivity("FAULT_HANDLER", faultHandlerUUID
                .toString());
            // Add new child to the subactivities list
            subActivities.add(child);
          }
          // Search for "Compensation handler"
          MProcessSubActivity compensationChild = new MProcessSubActivity("COMPENSATION_HANDLER",
              scopeAct.getCompensationHandlerDefinitionUUID().toString());
          // Add new child to the subactivities list
          subActivities.add(compensationChild);
          // Search for "Termination handler"
          MProcessSubActivity thChild = new MProcessSubActivity("TERMINATION_HANDLER", scopeAct
              .getTerminationHandlerDefinitionUUID().toString());
          // Add new child to the subactivities list
          subActivities.add(thChild);
          // Besides its handlers, a scope also reports its single body activity as its only child.
          children = new ArrayList<String>();
          children.add(((BpelActivityWithSingleChildDefinition) t).getEnclosedActivityUUID()
              .toString());
        } else if (t instanceof BpelActivityWithSingleChildDefinition) {
          // Covers the other single-child activities, giving each a one-element children list.
          children = new ArrayList<String>();
          children.add(((BpelActivityWithSingleChildDefinition) t).getEnclosedActivityUUID()
              .toString());
        } else if (t instanceof BpelActivityWithChildrenDefinition) {
          // Children keep the order of getEnclosedActivitiesUUID.
          children = new ArrayList<String>();
          for (ActivityDefinitionUUID childUUID : ((BpelActivityWithChildrenDefinition) t)
              .getEnclosedActivitiesUUID())
            children.add(childUUID.toString());
        } else if (t instanceof BaseFCTDefinition) {
          // Definitions of this base type also contribute their single enclosed activity as one
          // child.
          children = new ArrayList<String>();
          children.add(((BaseFCTDefinition) t).getEnclosedActivityUUID().toString());
        }

        // Sources and targets are never null: activities that are not BpelActivityDefinition, or
        // that have no links, send empty lists.
        List<String> sources = new ArrayList<String>();
        List<String> targets = new ArrayList<String>();
        // Only BPEL activity definitions carry link lists; other definition kinds skip this block.
        if (t instanceof BpelActivityDefinition) {
          BpelActivityDefinition bpelActivityDefinition = (BpelActivityDefinition) t;
          // Null link lists are tolerated and leave the list empty; each link is sent by name
          // only.
          if (bpelActivityDefinition.getSourceList() != null) {
            for (Source s : bpelActivityDefinition.getSourceList()) {
              sources.add(s.getLinkName());
            }
          }
          if (bpelActivityDefinition.getTargetList() != null) {
            for (Target s : bpelActivityDefinition.getTargetList()) {
              targets.add(s.getLinkName());
            }
          }
        }

        // Extension activities report their own extension type string in place of the generic type
        // enum, so the client sees the specific kind.
        a = new MProcessActivity(t.getUUID().toString(), t.getName(),
            t instanceof ExtensionActivityDefinition ? ((ExtensionActivityDefinition) t)
                .getExtensionActivityType() : t.getType().toString(),
            t.getDocumentation(), children, sources, targets, subActivities);
        mProcessActivityList.add(a);
      }

      return mProcessActivityList;
    } else {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getProcessActivities "
        + ":Unable to get process activities on orchestra server !\n"
        + "The return result of orchestra is null.");
      throw new OrchestraGwtException(
          "Unable to get process activities list on orchestra server !",
          "OrchestraManagement - getProcessActivities : The return result of orchestra is null.");
    }
  }

  /**
   * Récupère la liste des activités d'une instance de processus donné.
   * 
   * @param instanceId
   *            l'identifiant unique de l'instance de processus.
   */
  @Override
  public final List<MInstanceActivity> getInstanceActivities(final String instanceId)
      throws OrchestraGwtException {
    // Filled in the set's iteration order, one entry per activity instance.
    List<MInstanceActivity> mInstanceActivityList = new ArrayList<MInstanceActivity>(); // The activity instances list
    MInstanceActivity a = null;

    Set<ActivityInstance> instanceActivitySet = null;
    
    // An empty or null id returns an empty list, not null and not an error, so the client can call
    // this before an instance is selected.
    if(instanceId == null || instanceId.equals("")){
      return mInstanceActivityList;
    }
    
    try {
      // The engine lists every activity instance of the process instance in one call.
      instanceActivitySet = OrchestraManagementServlet.this
          .getAPI(QueryRuntimeAPI.class).findActivityInstances(
              new ProcessInstanceUUID(instanceId));
    } catch (Exception ex) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "Error while sending request to orchestra server !");
      // Send message to client
      throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - getInstanceActivities : \n"
            + Misc.getStackTraceFrom(ex));
    }
    if (instanceActivitySet != null) {
      // Overwritten on every pass before use, so no name carries over from a previous activity.
      String activityName = null;
      // Each activity instance costs one definition lookup with no cache, and a single failed
      // lookup aborts the whole list.
      for (ActivityInstance t : instanceActivitySet) {

        try {
          activityName = OrchestraManagementServlet.this
              .getAPI(QueryDefinitionAPI.class).getActivityDefinition(
                  t.getDefinitionUUID()).getName();
        } catch (Exception ex) {
          Misc.fastDynamicLog(LOG, Level.SEVERE,
              "Error while sending request to orchestra server !");
          // Send message to client
          throw new OrchestraGwtException(
              "Error while sending request to orchestra server !",
              "OrchestraManagement - getInstanceActivities (getActivityName()): \n"
                + Misc.getStackTraceFrom(ex));
        }

        // Type and state use plain toString, matching getActivity.
        a = new MInstanceActivity(t.getUUID().toString(),
            t.getDefinitionUUID().toString(), activityName, t.getType()
            .toString(), t.getState().toString(), t.getStartedDate(),
            t.getEndedDate());
        mInstanceActivityList.add(a);

      }
      return mInstanceActivityList;
    } else {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getInstanceActivities "
        + ":Unable to get instance activities on orchestra server !\n"
        + "The return result of orchestra is null.");
      throw new OrchestraGwtException(
          "Unable to get instance activities list on orchestra server !",
          "OrchestraManagement - getInstanceActivities : The return result of orchestra is null.");
    }
  }

  /**
   * This methods get content of file which name is "filename", then deletes the file. Only a file
   * of the server's temporary folder, where uploads lie, is read.
   * 
   * @param filename
   *            The filename.
   * @return A byte array containing the file content.
   */
  protected byte[] getContentFile(final String filename) throws OrchestraGwtException {
    // Assigned once the file has passed the folder check below.
    byte[] buffer;
    try {
      // new File throws NullPointerException for a null name, which is handled by the first catch.
      File file = new File(filename);
      // Both paths are made canonical before the prefix test, so ".." segments and symbolic links
      // are resolved first. Appending the separator stops a sibling such as /tmpother from passing
      // a check against /tmp.
      if (!file.getCanonicalPath().startsWith(
          new File(System.getProperty("java.io.tmpdir")).getCanonicalPath() + File.separator)) {
        // Reported as FileNotFoundException so it reaches the same catch and client message as an
        // absent file.
        throw new FileNotFoundException(filename + " is not in the temporary folder");
      }
      // The buffer is sized from file.length() cast to int, and one read must fill it.
      buffer = new byte[(int) file.length()];
      FileInputStream fis = new FileInputStream(file);
      try {
        // Any count other than the full length is an error: reading 100 of 4096 bytes fails the
        // call. A zero-length file reads 0 bytes and passes.
        int size = fis.read(buffer);
        if (size != file.length()) {
          Misc.fastDynamicLog(LOG, Level.SEVERE,
              "OrchestraManagement - getContentFile "
                 + ":The file content does not match the file length");
          throw new OrchestraGwtException(
              "Internal server error while accessing file !",
              "OrchestraManagement - getContentFile : The file content does not match the file length");
        }
      } finally {
        // Close the file stream
        fis.close();
      }
      // Reached only after a full read, and the stream is already closed, so deletion below can
      // proceed.
      Misc.fastDynamicLog(LOG, Level.INFO, 
          "OrchestraManagement - getContentFile "
          + ": File " + filename + " found !");

      // Delete the temporary file once read
      if (!file.delete()) {
        // Failing to delete fails the whole call even though the content was read, so deployBar is
        // never reached in that case.
        Misc.fastDynamicLog(LOG, Level.SEVERE,
            "OrchestraManagement - getContentFile "
               + ": Error while deleting file " + filename);
        throw new OrchestraGwtException("Internal error during connexion with Orchestra  !",
            "OrchestraManagement - getContentFile : Error while deleting file " + filename);
      }
      Misc.fastDynamicLog(LOG, Level.INFO,
          "OrchestraManagement - getContentFile "
              + ": Temporary file " + filename + " deleted");
      // The caller receives the only remaining copy; the file on disk is already gone.
      return buffer;
    } catch (NullPointerException e) {
      // Raised by new File for a null name.
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getContentFile " + 
          ":The file name is a null pointer !\n" + Misc.getStackTraceFrom(e));
      throw new OrchestraGwtException(
          "Internal server error while accessing file !",
          "OrchestraManagement - getContentFile : The file name is a null pointer !\n"
            + Misc.getStackTraceFrom(e));
    } catch (FileNotFoundException e) {
      // Covers both a file that does not exist and a path that failed the temporary-folder check.
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getContentFile "
              + ": File not found !\n" + Misc.getStackTraceFrom(e));
      throw new OrchestraGwtException(
          "Internal server error while accessing file !",
          "OrchestraManagement - getContentFile : File not found !\n"
            + Misc.getStackTraceFrom(e));
    } catch (IOException ioe) {
      // Also catches IOException from getCanonicalPath and from close.
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getContentFile "
              + ":Exception while reading the file !\n"
              + Misc.getStackTraceFrom(ioe));
      throw new OrchestraGwtException(
          "Internal server error while accessing file !",
          "OrchestraManagement - getContentFile : Exception while reading the file !\n"
          + Misc.getStackTraceFrom(ioe));
    } catch (SecurityException se) {
      // SecurityException is unchecked; File operations throw it when a security manager denies
      // access.
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - getContentFile "
              + ":Exception while deleting file !\n"
              + Misc.getStackTraceFrom(se));
      throw new OrchestraGwtException(
          "Internal server error while accessing file !",
          "OrchestraManagement - getContentFile : Exception while deleting file !\n"
          + Misc.getStackTraceFrom(se));
    }
  }

  /**
   * This method searches a ProcessDefinition name corresponding to the given ProcessDefinitionUUID uuid.
   * 
   * @param processMap
   *          a Map containing ProcessDefinitionUUID/ProcessDefinition name mappings, used as a cache;
   *          may be null.
   * @param uuid
   *          the uuid of the ProcessDefinition to search
   * @return the ProcessDefinition name
   */
  protected String searchProcessName(Map<ProcessDefinitionUUID, String> processMap, ProcessDefinitionUUID uuid)
      throws OrchestraGwtException {

    // A null uuid is rejected before the cache or the engine is consulted.
    if (uuid == null) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "Error while accessing process informations");
      // the process uuid can not be null
      throw new OrchestraGwtException("Error while accessing process informations",
          "OrchestraManagement - searchProcessName : Parameter uuid is null");
    }
    
    // Stays null until the cache or the engine supplies a name.
    String processName = null;
    
    // Search in map if the process definition was already searched
    if (processMap != null) {
      // A cache hit skips the engine call entirely.
      processName = processMap.get(uuid);
    }

    // If the process definition was not saved in the map,
    // we have to call orchestra to search
    if (processName == null) {
      // Assigned only inside the try; every exception path rethrows, so it is set whenever the
      // null check below runs.
      ProcessDefinition processDef;
      try {
        // Reached on a cache miss or when no map was given.
        processDef = OrchestraManagementServlet.this
            .getAPI(QueryDefinitionAPI.class).getProcessDefinition(uuid);
      } catch (ProcessNotFoundException pnfe) {
        // Process was not found on orchestra
        Misc.fastDynamicLog(LOG, Level.SEVERE,
            "Error while accessing process (id = " + uuid.toString()
              + " ) " + "The process was not found on orchestra !");
        // Not-found gets its own message; every other failure falls to the generic catch below.
        throw new OrchestraGwtException("Error while accessing process (id = " + uuid.toString()
            + " )" +
                "The process was not found on orchestra !",
            "OrchestraManagement - searchProcessName : " + Misc.getStackTraceFrom(pnfe));
      } catch (Exception e) {
        // Unknown error while accessing the process
        Misc.fastDynamicLog(LOG, Level.SEVERE,
            "Error while accessing process (id = " + uuid.toString()
                + " )");
        throw new OrchestraGwtException("Error while accessing process (id = " + uuid.toString()
            + " )",
            "OrchestraManagement - searchProcessName : " + Misc.getStackTraceFrom(e));
      }
      
      // A null definition is an error rather than a null name. Only successful lookups are cached,
      // so the map never holds a failure.
      if (processDef != null) {
        processName = processDef.getName();
        if (processMap != null) {
          // A definition whose name is null is stored as null, and since get then returns null it
          // is fetched again on the next occurrence.
          processMap.put(uuid, processName);
        }
      } else {
        Misc.fastDynamicLog(LOG, Level.SEVERE,
            "Error while accessing process (id = " + uuid.toString()
                + " )");
        throw new OrchestraGwtException("Error while accessing process (id = " + uuid.toString()
            + " )",
            "OrchestraManagement - searchProcessName : The orchestra returned object is null");
      }
    }

    return processName;
  }

/**
 * Fetches the stored process.bpmn resource of a definition, returns null when there is none,
 * writes it with its imports into a fresh temporary folder, passes the parsed definitions and the
 * written file's path to DesignerModelUtils, and returns the result Base64-encoded for transport
 * to the client.
 */
@Override
public String getSerializedDesignerModel(String processId)
		throws OrchestraGwtException {
	try {
		// The resource name is fixed: only a definition deployed with a resource called
		// process.bpmn has a designer model.
		byte[] bpmnResource = OrchestraManagementServlet.this
				.getAPI(QueryDefinitionAPI.class).getProcessResource(new ProcessDefinitionUUID(processId), "process.bpmn");
	
		// An absent BPMN resource returns null rather than an error, so the client must handle
		// null.
		if(bpmnResource == null) {
			return null;
		}
		
	    // createTempFile reserves a unique name; the file is deleted and the same path recreated
	    // as a directory.
	    File processDir = File.createTempFile("BpmnProcess_", ".d");
	    // deleting the file so we can call processDir.mkdirs() below
	    processDir.delete(); 
		// The directory holds the model and its imports and is removed in the finally below.
		processDir.mkdirs();
		try{
			// The model is written under the same name it has as a resource.
			File processModel = new File(processDir, "process.bpmn");
			Misc.write(bpmnResource, processModel);
			// Parsed from the bytes in memory; the copies on disk give the converter real files,
			// with each import stored under its location relative to processDir.
			Definitions definitions = JaxbUtil.unmarshalBpmn(bpmnResource);
			for (Import anImport : definitions.getImports()) {
				// Each import is read from the definition's resources by its location string.
				byte[] importResource = OrchestraManagementServlet.this
						.getAPI(QueryDefinitionAPI.class).getProcessResource(new ProcessDefinitionUUID(processId), anImport.getLocation());
				// The location is resolved inside processDir and made canonical before use.
				File fileImport = new File(processDir, anImport.getLocation());
				// The canonical-prefix check keeps every import inside processDir: a location such
				// as ../x.xsd resolves outside it and aborts the call.
				if (!fileImport.getCanonicalPath().startsWith(processDir.getCanonicalPath() + File.separator)) {
					// The IOException reaches the outer catch and is turned into
					// OrchestraGwtException; the finally still deletes the folder.
					throw new IOException("Import " + anImport.getLocation() + " is not in the process folder");
				}
				Misc.write(importResource, fileImport);
			}
			// The converter's bytes are Base64-encoded into a String so they can travel through
			// the remote call.
			return Base64.encodeToString(DesignerModelUtils.getSerializedDesignerModel(definitions, processModel.getAbsolutePath()), false);
		} finally {
			// Runs on success and on failure, so no temporary folder outlives the call.
			Misc.deleteDir(processDir);
		}
	
	} catch (Exception ex) {
		// Every failure here, including an import rejected by the folder check, reaches the client
		// under the generic request-failed message.
		Misc.fastDynamicLog(LOG, Level.SEVERE,
				"Error while sending request to orchestra server !");
		throw new OrchestraGwtException(
				"Error while sending request to orchestra server !",
				"OrchestraManagement - getProcesses : \n" + Misc.getStackTraceFrom(ex));
	}
}
  
  /**
   * {@inheritDoc}
   */
  public List<MJob> getJobsWithException() throws OrchestraGwtException {
    // Built in the engine's order, one MJob per job.
    List<MJob> result = new ArrayList<MJob>();
    // The engine call sits outside any try, so its exceptions are not converted here.
    List<JobData> jobs = this.getAPI(InstanceManagementAPI.class).findJobsWithException();
  
    for (JobData job : jobs) {
      // Both instance uuids are turned into strings, so each job must carry an activity instance
      // and a process instance.
      MJob mJob = new MJob(
          job.getJobType(),
          job.getJobId(),
          job.isSuspended(),
          job.getDueDate(),
          job.getException(),
          job.getRetries(),
          job.getActivityInstanceUUID().toString(),
          job.getProcessInstanceUUID().toString()
      );
      result.add(mJob);
    }
    return result;
  }
  
  public void retryJob(MJob job) throws OrchestraGwtException {

    // The engine object is rebuilt from the client's copy; every field, including the uuids, comes
    // back as the client sent it.
    JobData jobData = new JobData(
        job.getJobType(), 
        job.getJobId(), 
        job.isSuspended(), 
        job.getDueDate(), 
        job.getException(),
        job.getRetries(), 
        new ActivityInstanceUUID(job.getActivityInstanceUUID()), 
        new ProcessInstanceUUID(job.getProcessInstanceUUID())
    );

    try {
      // Only JobNotFoundException is converted to OrchestraGwtException here.
      OrchestraManagementServlet.this.getAPI(InstanceManagementAPI.class).retryJob(jobData, 1);
    } catch(JobNotFoundException e) {
      Misc.fastDynamicLog(LOG, Level.SEVERE,
          "OrchestraManagement - retryJob :" +
          " Error while retrying the job with id " + job.getJobId() + " !" +
          Misc.getStackTraceFrom(e));
      throw new OrchestraGwtException(
          "Error while retrying the job with id " + job.getJobId() + " !",
          "OrchestraManagement - retryJob : \n" + Misc.getStackTraceFrom(e));
    }
  }
  
  public List<MMessage> getPendingMessages() throws OrchestraGwtException {    
    // One MMessage per pending message, in the engine's order.
    List<MMessage> result = new ArrayList<MMessage>();
    List<PendingMessageData> pendingMessageDataList = this.getAPI(InstanceManagementAPI.class).getPendingMessages();
  
    for (PendingMessageData pendingMessageData : pendingMessageDataList) {
      // Message content and both QNames travel as strings. QName.toString gives the
      // {namespace}local form, which removePendingMessage parses back.
      MMessage message = new MMessage(
          pendingMessageData.getMessageId(),
          pendingMessageData.getMessage().toString(),
          pendingMessageData.getProcessQName().toString(),
          pendingMessageData.getPortTypeQName().toString(), 
          pendingMessageData.getOperationName(),
          pendingMessageData.isOneWay(),
          pendingMessageData.getAddedDate()
      );
      result.add(message);
    }
    return result;
  }
  
  public void removePendingMessage(MMessage message) throws OrchestraGwtException {

    // QName.valueOf parses the {namespace}local form: {urn:x}Proc becomes namespace urn:x and
    // local part Proc. The message body is sent back as null, so only the id, names, operation,
    // one-way flag and date go back to the engine.
    PendingMessageData pendingMessageData = new PendingMessageData(
        message.getMessageId(), 
        null, 
        QName.valueOf(message.getProcessQName()), 
        QName.valueOf(message.getPortTypeQName()),
        message.getOperationName(), 
        message.isOneWay(), 
        message.getAddedDate()
    );
    // Not wrapped in try/catch, so engine exceptions reach the caller as thrown.
    this.getAPI(InstanceManagementAPI.class).removePendingMessage(pendingMessageData);
    
  }

  public boolean isTaskSupported() {
    try {
      // Returns false when getAPI throws OrchestraGwtException as well as when it returns null, so
      // callers get a plain boolean instead of an exception.
      return this.getAPI(TaskOperations.class) != null;
    } catch (OrchestraGwtException e) {
      return false;
    }
  }
  
  public List<MTask> getTasks() throws OrchestraGwtException {
      List<TTask> tasks;
      try {
          // Only the engine query is inside the try; the mapping loop below runs after it.
          tasks = this.getAPI(TaskOperations.class).getMyTasks("ALL", null, null, null, null, null, null);
      } catch(Exception e) {
          throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - getTasks : \n" + Misc.getStackTraceFrom(e));
      }
      List<MTask> result = new ArrayList<MTask>();
      for (TTask task : tasks) {
          // getStatus().value() sends the status enum's string value rather than the enum itself.
          MTask mTask = new MTask(
                  task.getTaskType(),
                  task.getId(),
                  task.getStatus().value(),
                  task.getPresentationName(),
                  task.getPresentationSubject(),
                  task.getCreatedOn());
          result.add(mTask);
      }
      return result;
  }
  
  /**
   * Delegates to TaskOperations.start; any failure is wrapped with the generic request-failed
   * message.
   */
  public void startTask(String taskId) throws OrchestraGwtException {
      try {
          this.getAPI(TaskOperations.class).start(taskId);
      } catch(Exception e) {
          throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - startTask : \n" + Misc.getStackTraceFrom(e));
      }
  }
  
  /**
   * The data string is handed to complete unchanged.
   */
  public void completeTask(String taskId, String data) throws OrchestraGwtException {
      try {
          this.getAPI(TaskOperations.class).complete(taskId, data);
      } catch(Exception e) {
          throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - completeTask : \n" + Misc.getStackTraceFrom(e));
      }
  }
  
  public MTaskDetails getTaskDetails(String taskId) throws OrchestraGwtException {
      try {
          // Two engine calls, the task record and then its description, both inside one try, so
          // either failing yields the same generic error.
          TTask tTask = this.getAPI(TaskOperations.class).getTaskInfo(taskId);
          String description = this.getAPI(TaskOperations.class).getTaskDescription(taskId, null);
          // Users and groups are merged into one list, users first: users a and b with group g
          // give [a, b, g], so the client cannot tell them apart.
          List<String> potentialOwners = new ArrayList<String>();
          TOrganizationalEntity owners = tTask.getPotentialOwners();
          // Each level of the owner structure may be null; any null part simply adds no names.
          if(owners != null) {
              if(owners.getUsers() != null) {
                potentialOwners.addAll(owners.getUsers().getUser());
              }
              if(owners.getGroups() != null) {
                potentialOwners.addAll(owners.getGroups().getGroup());
              }
          }
          // Same leading fields as MTask in getTasks, plus the description, actual owner and
          // merged owner list.
          return new MTaskDetails(tTask.getTaskType(), 
                  tTask.getId(), 
                  tTask.getStatus().value(),
                  tTask.getPresentationName(),
                  tTask.getPresentationSubject(),
                  tTask.getCreatedOn(),
                  description,
                  tTask.getActualOwner(),
                  potentialOwners);
      } catch(Exception e) {
          throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - getTaskDetails : \n" + Misc.getStackTraceFrom(e));
      }
  }

  /**
   * Delegates to TaskOperations.claim; the task id is passed unchanged.
   */
  public void claimTask(String taskId) throws OrchestraGwtException {
      try {
          this.getAPI(TaskOperations.class).claim(taskId);
      } catch(Exception e) {
          throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - claimTask : \n" + Misc.getStackTraceFrom(e));
      }
  }
  

  /**
   * Delegates to TaskOperations.stop with the same wrapping as the other task actions.
   */
  public void stopTask(String taskId) throws OrchestraGwtException {
      try {
          this.getAPI(TaskOperations.class).stop(taskId);
      } catch(Exception e) {
          throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - stopTask : \n" + Misc.getStackTraceFrom(e));
      }
  }

  /**
   * Delegates to TaskOperations.suspend, which acts on a human task, not on a process instance as
   * suspendInstance does.
   */
  public void suspendTask(String taskId) throws OrchestraGwtException {
      try {
          this.getAPI(TaskOperations.class).suspend(taskId);
      } catch(Exception e) {
          throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - suspendTask : \n" + Misc.getStackTraceFrom(e));
      }
  }
  
  /**
   * Delegates to TaskOperations.release; failures are wrapped like every other task action.
   */
  public void releaseTask(String taskId) throws OrchestraGwtException {
      try {
          this.getAPI(TaskOperations.class).release(taskId);
      } catch(Exception e) {
          throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - releaseTask : \n" + Misc.getStackTraceFrom(e));
      }
  }
  
  /**
   * Delegates to TaskOperations.resume for the human task named by taskId.
   */
  public void resumeTask(String taskId) throws OrchestraGwtException {
      try {
          this.getAPI(TaskOperations.class).resume(taskId);
      } catch(Exception e) {
          throw new OrchestraGwtException(
          "Error while sending request to orchestra server !",
          "OrchestraManagement - resumeTask : \n" + Misc.getStackTraceFrom(e));
      }
  }

}
