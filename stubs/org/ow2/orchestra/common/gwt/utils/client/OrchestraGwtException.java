/*
 * Stand-in for the common GWT utils' exception (that library can't be had): the error a console
 * RPC call sends back to the client, with a message and its details.
 */
package org.ow2.orchestra.common.gwt.utils.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public class OrchestraGwtException extends Exception implements IsSerializable {

  private String details;

  public OrchestraGwtException() {
  }

  public OrchestraGwtException(final String message, final String details) {
    super(message);
    this.details = details;
  }

  public String getDetails() {
    return details;
  }
}
