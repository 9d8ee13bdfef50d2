/*
 * Stand-in for the process engine's definition of a BPEL extensionActivity (the engine can't be
 * had): its extension type is the local name of the element it wraps (e.g. peopleActivity).
 */
package org.ow2.orchestra.facade.def;

import java.util.List;

import org.ow2.orchestra.facade.uuid.ActivityDefinitionUUID;

public class ExtensionActivityDefinition extends BpelActivityDefinition {

  private final String extensionActivityType;

  public ExtensionActivityDefinition(final ActivityDefinitionUUID uuid, final String name, final String type,
      final String documentation, final List<Source> sourceList, final List<Target> targetList,
      final String extensionActivityType) {
    super(uuid, name, type, documentation, sourceList, targetList);
    this.extensionActivityType = extensionActivityType;
  }

  public String getExtensionActivityType() {
    return extensionActivityType;
  }
}
