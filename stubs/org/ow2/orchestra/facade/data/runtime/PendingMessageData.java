/*
 * Stand-in for the process engine's pending message data (the engine can't be had): a message
 * kept for a process that could not take it, with what it named and when it was added.
 */
package org.ow2.orchestra.facade.data.runtime;

import java.util.Date;

import javax.xml.namespace.QName;

public class PendingMessageData {

  private final long messageId;

  private final String message;

  private final QName processQName;

  private final QName portTypeQName;

  private final String operationName;

  private final boolean oneWay;

  private final Date addedDate;

  public PendingMessageData(final long messageId, final String message, final QName processQName,
      final QName portTypeQName, final String operationName, final boolean oneWay, final Date addedDate) {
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

  public QName getProcessQName() {
    return processQName;
  }

  public QName getPortTypeQName() {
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
