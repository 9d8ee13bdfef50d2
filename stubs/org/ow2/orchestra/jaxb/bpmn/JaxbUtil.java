/*
 * Stand-in for the JAXB helpers of the BPMN 2.0 model (that library can't be had): unmarshalling
 * is done by the JAXB runtime.
 */
package org.ow2.orchestra.jaxb.bpmn;

import java.io.ByteArrayInputStream;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

public final class JaxbUtil {

  /** The BPMN 2.0 model namespace. */
  static final String BPMN_NS = "http://www.omg.org/spec/BPMN/20100524/MODEL";

  private JaxbUtil() {
  }

  /**
   * Reads a BPMN 2.0 document.
   */
  public static Definitions unmarshalBpmn(final byte[] bpmn) throws JAXBException {
    return (Definitions) JAXBContext.newInstance(Definitions.class).createUnmarshaller()
        .unmarshal(new ByteArrayInputStream(bpmn));
  }
}
