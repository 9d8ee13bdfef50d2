/*
 * Declares the asynchronous interface the client actually calls, matching
 * OrchestraManagementServices method for method. Each call returns at once, and its result or
 * error comes later through the AsyncCallback passed last. Void methods take AsyncCallback<Void>,
 * and boolean becomes Boolean. A client gets an instance from
 * GWT.create(OrchestraManagementServices.class), not from this interface.
 */
package org.ow2.orchestra.console.GWTConsole.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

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
 * Asynchronous twin of OrchestraManagementServices.
 */
public interface OrchestraManagementServicesAsync {

  /**
   * onSuccess receives null for these Void callbacks; only the fact that the call finished
   * matters.
   */
  void deployToOrchestra(String filename, AsyncCallback<Void> callback);

  void undeployFromOrchestra(String processUUID, AsyncCallback<Void> callback);

  void retireProcess(String processUUID, AsyncCallback<Void> callback);

  void activateProcess(String processUUID, AsyncCallback<Void> callback);

  /**
   * The list is delivered to onSuccess only after the server returns, so code placed after this
   * call runs before the data is there.
   */
  void getProcesses(AsyncCallback<List<MProcess>> callback);

  void getProcess(String processUUID, AsyncCallback<MProcess> callback);

  void getInstances(String processId, AsyncCallback<List<MInstance>> callback);

  /**
   * Same parameters and order as the paged synchronous getInstances, with the callback last;
   * reordering either one breaks the pairing.
   */
  void getInstances(int pageStart, int pageLength, String sortColumn, boolean isAscending,
      String processId, FilterInstanceProcess filterState, AsyncCallback<MInstancePage> callback);

  void getInstance(String instanceId, AsyncCallback<MInstance> callback);

  void getActivity(String activityId, AsyncCallback<MInstanceActivity> callback);

  void suspendInstance(String instanceId, AsyncCallback<Void> callback);

  void resumeInstance(String instanceId, AsyncCallback<Void> callback);

  void exitInstance(String instanceId, AsyncCallback<Void> callback);

  void removeInstance(String instanceId, AsyncCallback<Void> callback);

  void removeProcess(String processId, AsyncCallback<Void> callback);

  /**
   * The simulation indexes this result by activity id in onSuccess. In onFailure it suspends the
   * refresh timer and pops up the error.
   */
  void getProcessActivities(String processId, AsyncCallback<List<MProcessActivity>> callback);

  void getInstanceActivities(String instanceId, AsyncCallback<List<MInstanceActivity>> callback);

  void getSerializedDesignerModel(String processId, AsyncCallback<String> callback);

  void getJobsWithException(AsyncCallback<List<MJob>> callback);

  void retryJob(MJob job, AsyncCallback<Void> callback);

  void getPendingMessages(AsyncCallback<List<MMessage>> callback);

  /**
   * The full MMessage is passed, mirroring the synchronous method's parameter.
   */
  void removePendingMessage(MMessage message, AsyncCallback<Void> callback);

  /**
   * Boxed Boolean, because callbacks carry objects, not primitives.
   */
  void isTaskSupported(AsyncCallback<Boolean> callback);

  void getTasks(AsyncCallback<List<MTask>> callback);

  void startTask(String taskId, AsyncCallback<Void> callback);

  void completeTask(String taskId, String data, AsyncCallback<Void> callback);

  void getTaskDetails(String taskId, AsyncCallback<MTaskDetails> callback);

  void claimTask(String taskId, AsyncCallback<Void> callback);

  void stopTask(String taskId, AsyncCallback<Void> callback);

  void suspendTask(String taskId, AsyncCallback<Void> callback);

  void releaseTask(String taskId, AsyncCallback<Void> callback);

  /**
   * Any method added to the synchronous interface needs a matching entry here.
   */
  void resumeTask(String taskId, AsyncCallback<Void> callback);
}
