/*
 * Stand-in for the JAXB model of a BPMN 2.0 definitions element (that library can't be had): its
 * imports; the rest of the document is not read.
 */
package org.ow2.orchestra.jaxb.bpmn;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "definitions", namespace = JaxbUtil.BPMN_NS)
@XmlAccessorType(XmlAccessType.FIELD)
public class Definitions {

  @XmlElement(name = "import", namespace = JaxbUtil.BPMN_NS)
  private List<Import> imports = new ArrayList<Import>();

  public List<Import> getImports() {
    return imports;
  }
}
