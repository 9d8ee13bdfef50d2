/*
 * Stand-in for the JAXB model of a BPMN 2.0 import element (that library can't be had): its
 * location.
 */
package org.ow2.orchestra.jaxb.bpmn;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Import {

  @XmlAttribute(name = "location")
  private String location;

  public String getLocation() {
    return location;
  }
}
