package org.ow2.orchestra.console.GWTConsole.client.Commons;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * Filter of the paged instance list: a state and ranges of start and last update dates. A null
 * member doesn't filter.
 */
public class FilterInstanceProcess implements IsSerializable {

	private String state;
	private Date startFrom;
	private Date startTo;
	private Date endFrom;
	private Date endTo;

	public FilterInstanceProcess() {
	}

	public FilterInstanceProcess(String state, Date startFrom, Date startTo, Date endFrom, Date endTo) {
		this.state = state;
		this.startFrom = startFrom;
		this.startTo = startTo;
		this.endFrom = endFrom;
		this.endTo = endTo;
	}

	public String getState() {
		return state;
	}

	public Date getStartFrom() {
		return startFrom;
	}

	public Date getStartTo() {
		return startTo;
	}

	public Date getEndFrom() {
		return endFrom;
	}

	public Date getEndTo() {
		return endTo;
	}
}
