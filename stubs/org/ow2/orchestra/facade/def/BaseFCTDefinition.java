/*
 * Stand-in for the process engine's definition of a fault, compensation or termination handler
 * (the engine can't be had): a wrapper whose enclosed activity is the handler's activity.
 */
package org.ow2.orchestra.facade.def;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class BaseFCTDefinition extends ActivityDefinition {

  private final ActivityDefinitionUUID enclosedActivityUUID;

  public BaseFCTDefinition(final ActivityDefinitionUUID uuid, final String name, final String type,
      final String documentation, final ActivityDefinitionUUID enclosedActivityUUID) {
    super(uuid, name, type, documentation);
    this.enclosedActivityUUID = enclosedActivityUUID;
  }

  public ActivityDefinitionUUID getEnclosedActivityUUID() {
    return enclosedActivityUUID;
  }
}
