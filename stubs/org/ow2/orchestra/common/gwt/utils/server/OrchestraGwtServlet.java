/*
 * Stand-in for the common GWT utils' RPC servlet base (that library can't be had): it hands out
 * the APIs of the one stand-in engine of the web app.
 */
package org.ow2.orchestra.common.gwt.utils.server;

import java.util.Arrays;
import java.util.List;

import org.ow2.orchestra.common.gwt.utils.client.OrchestraGwtException;
import org.ow2.orchestra.facade.InstanceManagementAPI;
import org.ow2.orchestra.facade.ManagementAPI;
import org.ow2.orchestra.facade.QueryDefinitionAPI;
import org.ow2.orchestra.facade.QueryRuntimeAPI;
import org.ow2.orchestra.standin.StandInEngine;
import org.ow2.orchestra.ws_ht.api.wsdl.TaskOperations;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

public class OrchestraGwtServlet extends RemoteServiceServlet {

  /**
   * The APIs the engine serves.
   */
  private static final List<Class<?>> APIS = Arrays.<Class<?>>asList(ManagementAPI.class,
      QueryDefinitionAPI.class, QueryRuntimeAPI.class, InstanceManagementAPI.class, TaskOperations.class);

  /**
   * The engine's implementation of the given API.
   */
  public <T> T getAPI(final Class<T> api) throws OrchestraGwtException {
    if (!APIS.contains(api)) {
      throw new OrchestraGwtException("API not served: " + api.getName(),
          "OrchestraGwtServlet - getAPI : the engine serves no " + api.getName());
    }
    return api.cast(StandInEngine.get());
  }
}
