/*
 * Stand-in for the human-task service's task operations (the service can't be had). A call that
 * the task's status doesn't allow fails with IllegalStateException, an unknown id with
 * IllegalArgumentException.
 */
package org.ow2.orchestra.ws_ht.api.wsdl;

import java.util.List;

import org.ow2.orchestra.ws_ht.api.TStatus;
import org.ow2.orchestra.ws_ht.api.TTask;

public interface TaskOperations {

  /** With taskType "ALL", every task (the other criteria are not used). */
  List<TTask> getMyTasks(String taskType, String genericHumanRole, String workQueue, List<TStatus> status,
      String whereClause, String createdOnClause, Integer maxTasks);

  TTask getTaskInfo(String identifier);

  String getTaskDescription(String identifier, String contentType);

  /** READY or RESERVED to IN_PROGRESS. */
  void start(String identifier);

  /** IN_PROGRESS to COMPLETED, keeping the data; the task's activity finishes. */
  void complete(String identifier, Object taskData);

  /** READY to RESERVED. */
  void claim(String identifier);

  /** IN_PROGRESS to RESERVED. */
  void stop(String identifier);

  /** READY, RESERVED or IN_PROGRESS to SUSPENDED. */
  void suspend(String identifier);

  /** RESERVED or IN_PROGRESS to READY, without owner. */
  void release(String identifier);

  /** SUSPENDED back to the status it had. */
  void resume(String identifier);
}
