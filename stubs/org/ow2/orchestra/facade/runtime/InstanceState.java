/*
 * Stand-in for the process engine's states of process instances and activity instances (the
 * engine can't be had).
 */
package org.ow2.orchestra.facade.runtime;

public enum InstanceState {
  RUNNING, SUSPENDED, FINISHED, EXITED
}
