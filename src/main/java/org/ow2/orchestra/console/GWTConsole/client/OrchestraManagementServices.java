/*
 * Declares the synchronous side of the console's GWT RPC service. The client never calls it
 * directly. GWT.create on this interface yields a proxy typed as OrchestraManagementServicesAsync,
 * which posts to the "orchestramanagement" path under the module base URL. Every method may throw
 * OrchestraGwtException, which reaches the client's onFailure as that type so it can be shown in a
 * popup. Any other failure arrives as a plain Throwable.
 */
package org.ow2.orchestra.console.GWTConsole.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.console.GWTConsole.client.Commons.FilterInstanceProcess;
import org.ow2.orchestra.console.GWTConsole.client.ListInstance.MInstance;
import org.ow2.orchestra.console.GWTConsole.client.ListInstance.MInstancePage;
import org.ow2.orchestra.console.GWTConsole.client.ListInstanceActivity.MInstanceActivity;
import org.ow2.orchestra.console.GWTConsole.client.ListProcess.MProcess;
import org.ow2.orchestra.console.GWTConsole.client.ListProcessActivity.MProcessActivity;
import org.ow2.orchestra.console.GWTConsole.client.listJobs.MJob;
import org.ow2.orchestra.console.GWTConsole.client.listMessages.MMessage;
import org.ow2.orchestra.console.GWTConsole.client.userTask.MTask;
import org.ow2.orchestra.console.GWTConsole.client.userTask.MTaskDetails;

/**
 * The console's RPC service, served by OrchestraManagementServlet.
 */
@RemoteServiceRelativePath("orchestramanagement")
public interface OrchestraManagementServices extends RemoteService {

  /**
   * Every signature here must have a twin in OrchestraManagementServicesAsync with the same name
   * and parameters plus a trailing callback, or GWT refuses to generate the proxy.
   */
  void deployToOrchestra(String filename) throws OrchestraGwtException;

  void undeployFromOrchestra(String processUUID) throws OrchestraGwtException;

  void retireProcess(String processUUID) throws OrchestraGwtException;

  void activateProcess(String processUUID) throws OrchestraGwtException;

  /**
   * Argument and result types must be GWT-serializable, like the M classes implementing
   * IsSerializable.
   */
  List<MProcess> getProcesses() throws OrchestraGwtException;

  MProcess getProcess(String processUUID) throws OrchestraGwtException;

  /**
   * Returns every instance of the process at once; the overload below returns one page.
   */
  List<MInstance> getInstances(String processId) throws OrchestraGwtException;

  /**
   * The paged form: the page starts at row pageStart and holds pageLength rows, for example 20 and
   * 10 for rows 20 to 29. Rows are sorted by sortColumn in the order given by isAscending and
   * narrowed to processId and filterState.
   */
  MInstancePage getInstances(int pageStart, int pageLength, String sortColumn, boolean isAscending,
      String processId, FilterInstanceProcess filterState) throws OrchestraGwtException;

  MInstance getInstance(String instanceId) throws OrchestraGwtException;

  MInstanceActivity getActivity(String activityId) throws OrchestraGwtException;

  void suspendInstance(String instanceId) throws OrchestraGwtException;

  void resumeInstance(String instanceId) throws OrchestraGwtException;

  void exitInstance(String instanceId) throws OrchestraGwtException;

  void removeInstance(String instanceId) throws OrchestraGwtException;

  void removeProcess(String processId) throws OrchestraGwtException;

  /**
   * The simulation expects this list to hold every activity of the process, one of them typed
   * "PROCESS", with children given as ids found in the same list.
   */
  List<MProcessActivity> getProcessActivities(String processId) throws OrchestraGwtException;

  List<MInstanceActivity> getInstanceActivities(String instanceId) throws OrchestraGwtException;

  String getSerializedDesignerModel(String processId) throws OrchestraGwtException;

  List<MJob> getJobsWithException() throws OrchestraGwtException;

  /**
   * The whole MJob travels back to the server, not just its id.
   */
  void retryJob(MJob job) throws OrchestraGwtException;

  List<MMessage> getPendingMessages() throws OrchestraGwtException;

  void removePendingMessage(MMessage message) throws OrchestraGwtException;

  /**
   * A boolean return becomes a Boolean in the asynchronous twin.
   */
  boolean isTaskSupported() throws OrchestraGwtException;

  List<MTask> getTasks() throws OrchestraGwtException;

  void startTask(String taskId) throws OrchestraGwtException;

  /**
   * The task's result data travels as a single string.
   */
  void completeTask(String taskId, String data) throws OrchestraGwtException;

  MTaskDetails getTaskDetails(String taskId) throws OrchestraGwtException;

  void claimTask(String taskId) throws OrchestraGwtException;

  void stopTask(String taskId) throws OrchestraGwtException;

  void suspendTask(String taskId) throws OrchestraGwtException;

  void releaseTask(String taskId) throws OrchestraGwtException;

  void resumeTask(String taskId) throws OrchestraGwtException;
}
