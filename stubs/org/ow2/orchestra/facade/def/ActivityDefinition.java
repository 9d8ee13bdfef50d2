/*
 * Stand-in for the process engine's activity definition (the engine can't be had): its uuid,
 * name, type (e.g. SEQUENCE, PROCESS, COMPENSATION_HANDLER) and documentation.
 */
package org.ow2.orchestra.facade.def;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class ActivityDefinition {

  private final ActivityDefinitionUUID uuid;

  private final String name;

  private final String type;

  private final String documentation;

  public ActivityDefinition(final ActivityDefinitionUUID uuid, final String name, final String type,
      final String documentation) {
    this.uuid = uuid;
    this.name = name;
    this.type = type;
    this.documentation = documentation;
  }

  public ActivityDefinitionUUID getUUID() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getDocumentation() {
    return documentation;
  }
}
