/*
 * Carries one pending engine message to the client. The fields are set once by the constructor and
 * only read. The same object is passed back whole to removePendingMessage.
 */
package org.ow2.orchestra.console.GWTConsole.client.listMessages;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * A message kept by the engine for a process that could not take it yet.
 */
public class MMessage implements IsSerializable {

	/**
	 * The numeric key of the message, a long.
	 */
	private long messageId;
	private String message;
	private String processQName;
	private String portTypeQName;
	private String operationName;
	/**
	 * Taken from the engine as given; nothing in this class derives it.
	 */
	private boolean oneWay;
	private Date addedDate;

	/**
	 * Required by GWT RPC to rebuild the object before filling its fields.
	 */
	public MMessage() {
	}

	public MMessage(long messageId, String message, String processQName, String portTypeQName,
			String operationName, boolean oneWay, Date addedDate) {
		this.messageId = messageId;
		this.message = message;
		this.processQName = processQName;
		this.portTypeQName = portTypeQName;
		this.operationName = operationName;
		this.oneWay = oneWay;
		this.addedDate = addedDate;
	}

	public long getMessageId() {
		return messageId;
	}

	public String getMessage() {
		return message;
	}

	public String getProcessQName() {
		return processQName;
	}

	public String getPortTypeQName() {
		return portTypeQName;
	}

	public String getOperationName() {
		return operationName;
	}

	public boolean isOneWay() {
		return oneWay;
	}

	public Date getAddedDate() {
		return addedDate;
	}
}
