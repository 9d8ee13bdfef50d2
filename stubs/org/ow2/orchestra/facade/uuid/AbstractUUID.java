/*
 * Stand-in for the process engine's uuid base type (the engine can't be had): a uuid is a string
 * value; two uuids of the same class with the same value are equal.
 */
package org.ow2.orchestra.facade.uuid;

public abstract class AbstractUUID {

  private final String value;

  protected AbstractUUID(final String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }

  @Override
  public boolean equals(final Object o) {
    return o != null && o.getClass() == getClass() && value.equals(((AbstractUUID) o).value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }
}
