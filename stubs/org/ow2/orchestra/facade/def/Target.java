/*
 * Stand-in for the process engine's link target of an activity (the engine can't be had): the link's
 * name.
 */
package org.ow2.orchestra.facade.def;

public class Target {

  private final String linkName;

  public Target(final String linkName) {
    this.linkName = linkName;
  }

  public String getLinkName() {
    return linkName;
  }
}
