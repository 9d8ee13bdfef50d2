/*
 * Stand-in for a deployed process's service endpoint (the engine can't be had): a message
 * arriving for a process. POST /message?process=NAME&portType={ns}local&operation=OP with the
 * message as the body. Answers the new instance's uuid (200, text/plain); "pending" (202) when
 * only a RETIRED version keeps it as a pending message; 404 when the process has no ACTIVE or
 * RETIRED version; 400 when a parameter is missing.
 */
package org.ow2.orchestra.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.ow2.orchestra.facade.exception.ProcessNotFoundException;

public class MessageServlet extends HttpServlet {

  @Override
  protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
    // the body is read first, so that a form-encoded body is not taken for parameters
    String message = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    String process = req.getParameter("process");
    String portType = req.getParameter("portType");
    String operation = req.getParameter("operation");
    if (process == null || portType == null || operation == null) {
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "process, portType and operation are required");
      return;
    }
    String instance;
    try {
      instance = StandInEngine.get().deliver(process, QName.valueOf(portType), operation, message);
    } catch (ProcessNotFoundException e) {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
      return;
    }
    resp.setContentType("text/plain");
    if (instance == null) {
      resp.setStatus(HttpServletResponse.SC_ACCEPTED);
      resp.getWriter().print("pending");
    } else {
      resp.getWriter().print(instance);
    }
  }
}
