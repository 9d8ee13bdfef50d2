/*
 * Stand-in for the process engine's uuid of a process definition (the engine can't be had).
 */
package org.ow2.orchestra.facade.uuid;

public class ProcessDefinitionUUID extends AbstractUUID {

  public ProcessDefinitionUUID(final String value) {
    super(value);
  }
}
