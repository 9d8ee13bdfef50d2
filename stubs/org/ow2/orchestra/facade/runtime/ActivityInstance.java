/*
 * Stand-in for the process engine's activity instance (the engine can't be had): its uuid, its
 * definition, its type, its state and its start and end dates.
 */
package org.ow2.orchestra.facade.runtime;

import java.util.Date;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;
import org.ow2.orchestra.facade.uuid.ActivityInstanceUUID;

public class ActivityInstance {

  private final ActivityInstanceUUID uuid;

  private final ActivityDefinitionUUID definitionUUID;

  private final String type;

  private final Date startedDate = new Date();

  private InstanceState state = InstanceState.RUNNING;

  private Date endedDate;

  /**
   * A new activity instance, RUNNING since now.
   */
  public ActivityInstance(final ActivityInstanceUUID uuid, final ActivityDefinitionUUID definitionUUID,
      final String type) {
    this.uuid = uuid;
    this.definitionUUID = definitionUUID;
    this.type = type;
  }

  public ActivityInstanceUUID getUUID() {
    return uuid;
  }

  public ActivityDefinitionUUID getDefinitionUUID() {
    return definitionUUID;
  }

  public String getType() {
    return type;
  }

  public InstanceState getState() {
    return state;
  }

  public Date getStartedDate() {
    return startedDate;
  }

  public Date getEndedDate() {
    return endedDate;
  }

  /**
   * Ends the activity instance now in the given state.
   */
  public void end(final InstanceState endState) {
    this.state = endState;
    this.endedDate = new Date();
  }
}
