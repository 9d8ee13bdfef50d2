package org.ow2.orchestra.console.GWTConsole.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.granite.config.GraniteConfig;
import org.granite.config.flex.ServicesConfig;
import org.granite.context.GraniteContext;
import org.granite.context.SimpleGraniteContext;
import org.granite.messaging.amf.io.AMF3Serializer;
import org.ow2.orchestra.jaxb.bpmn.Definitions;
import org.ow2.orchestra.jaxb.bpmn.Import;

/**
 * Builds the model that the BPMN viewer reads back: an AMF3 object holding the text of the BPMN
 * file and, keyed by location, the text of each of its imports.
 */
public final class DesignerModelUtils {

  private DesignerModelUtils() {
  }

  /**
   * @param definitions
   *            the BPMN definitions read from the file at processModelPath
   * @param processModelPath
   *            the BPMN file; its imports lie beside it, at their location
   * @return the AMF3 bytes of a map: "process" gives the BPMN text, "imports" the map of the
   *         imports' texts by location
   */
  public static byte[] getSerializedDesignerModel(final Definitions definitions, final String processModelPath)
      throws IOException {
    File processModel = new File(processModelPath);
    Map<String, String> imports = new HashMap<String, String>();
    for (Import anImport : definitions.getImports()) {
      imports.put(anImport.getLocation(), readText(new File(processModel.getParentFile(), anImport.getLocation())));
    }
    Map<String, Object> model = new HashMap<String, Object>();
    model.put("process", readText(processModel));
    model.put("imports", imports);

    try {
      SimpleGraniteContext.createThreadIntance(new GraniteConfig(null, null, null, null),
          new ServicesConfig(null, null, false), new HashMap<String, Object>());
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      AMF3Serializer serializer = new AMF3Serializer(bytes);
      serializer.writeObject(model);
      serializer.flush();
      return bytes.toByteArray();
    } catch (org.xml.sax.SAXException e) {
      throw new IOException(e);
    } finally {
      GraniteContext.release();
    }
  }

  private static String readText(final File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
