package org.ow2.orchestra.console.GWTConsole.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;

import org.ow2.orchestra.console.GWTConsole.client.ListProcess.MProcess;
import org.ow2.orchestra.standin.StandInEngine;

/**
 * Helpers of the server tests: they call OrchestraManagementServlet as the RPC does, on the one
 * stand-in engine of the JVM (each test uses its own process names).
 */
public abstract class ServerTestBase {

  protected final OrchestraManagementServlet servlet = new OrchestraManagementServlet();

  /**
   * A BPEL process of that name holding the given activity.
   */
  protected static String bpel(final String name, final String activity) {
    return "<process xmlns='http://docs.oasis-open.org/wsbpel/2.0/process/executable'"
        + " xmlns:b4p='http://www.example.org/BPEL4People' xmlns:htd='http://www.example.org/WS-HT'"
        + " name='" + name + "' targetNamespace='urn:test'>" + activity + "</process>";
  }

  /**
   * A peopleActivity whose task is named taskName, for alice, bob and the group staff.
   */
  protected static String people(final String taskName) {
    return "<extensionActivity><b4p:peopleActivity name='approve'><htd:task><htd:presentationElements>"
        + "<htd:name>" + taskName + "</htd:name><htd:subject>Check it</htd:subject>"
        + "<htd:description>Read and approve</htd:description></htd:presentationElements>"
        + "<htd:peopleAssignments><htd:potentialOwners><htd:from><htd:literal><htd:organizationalEntity>"
        + "<htd:users><htd:user>alice</htd:user><htd:user>bob</htd:user></htd:users>"
        + "<htd:groups><htd:group>staff</htd:group></htd:groups>"
        + "</htd:organizationalEntity></htd:literal></htd:from></htd:potentialOwners></htd:peopleAssignments>"
        + "</htd:task></b4p:peopleActivity></extensionActivity>";
  }

  /**
   * A zip of the given entries (name, content, name, content...).
   */
  protected static byte[] zip(final String... entries) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (int i = 0; i < entries.length; i += 2) {
        zip.putNextEntry(new ZipEntry(entries[i]));
        zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
    return bytes.toByteArray();
  }

  /**
   * Deploys the bytes through deployToOrchestra (from a file on the server, as the upload does).
   */
  protected String deployBytes(final byte[] bar) throws Exception {
    File file = File.createTempFile("bar", ".zip");
    Files.write(file.toPath(), bar);
    servlet.deployToOrchestra(file.getAbsolutePath());
    return file.getAbsolutePath();
  }

  /**
   * Deploys a bar holding that BPEL; answers the newest deployed process of that name.
   */
  protected MProcess deploy(final String name, final String activity) throws Exception {
    deployBytes(zip("process.bpel", bpel(name, activity)));
    MProcess newest = null;
    for (MProcess p : servlet.getProcesses()) {
      if (p.getProcessName().equals(name) && (newest == null || p.getProcessVersion() > newest.getProcessVersion())) {
        newest = p;
      }
    }
    return newest;
  }

  /**
   * Sends a message to the process of that name, as the message entry does; answers the new
   * instance's uuid, or null when it was kept as a pending message.
   */
  protected static String send(final String processName) throws Exception {
    return StandInEngine.get().deliver(processName, QName.valueOf("{urn:test}pt"), "op", "<hello/>");
  }
}
