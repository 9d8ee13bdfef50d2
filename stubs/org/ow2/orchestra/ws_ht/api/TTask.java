/*
 * Stand-in for the human-task service's task (the service can't be had): its id, type, status,
 * presentation name and subject, creation date, potential owners and actual owner.
 */
package org.ow2.orchestra.ws_ht.api;

import java.util.Date;

import org.ow2.orchestra.ws_ht.TOrganizationalEntity;

public class TTask {

  private final String id;

  private final String presentationName;

  private final String presentationSubject;

  private final Date createdOn = new Date();

  private final TOrganizationalEntity potentialOwners;

  private TStatus status = TStatus.READY;

  private String actualOwner;

  /**
   * A task of type TASK created now, READY, without owner.
   */
  public TTask(final String id, final String presentationName, final String presentationSubject,
      final TOrganizationalEntity potentialOwners) {
    this.id = id;
    this.presentationName = presentationName;
    this.presentationSubject = presentationSubject;
    this.potentialOwners = potentialOwners;
  }

  public String getId() {
    return id;
  }

  public String getTaskType() {
    return "TASK";
  }

  public TStatus getStatus() {
    return status;
  }

  public void setStatus(final TStatus status) {
    this.status = status;
  }

  public String getPresentationName() {
    return presentationName;
  }

  public String getPresentationSubject() {
    return presentationSubject;
  }

  public Date getCreatedOn() {
    return createdOn;
  }

  public TOrganizationalEntity getPotentialOwners() {
    return potentialOwners;
  }

  public String getActualOwner() {
    return actualOwner;
  }

  public void setActualOwner(final String actualOwner) {
    this.actualOwner = actualOwner;
  }
}
