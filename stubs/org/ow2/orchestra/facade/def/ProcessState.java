/*
 * Stand-in for the process engine's states of a deployed process (the engine can't be had).
 */
package org.ow2.orchestra.facade.def;

public enum ProcessState {
  ACTIVE, RETIRED, UNDEPLOYED
}
