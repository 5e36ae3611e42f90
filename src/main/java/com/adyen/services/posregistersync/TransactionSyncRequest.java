/*
 * Carries a POS register ID and a list of transaction items to sync, through plain getters and
 * setters. toString summarizes each item's terminal, batch and transaction IDs and reports the
 * processor sync data only by its byte count.
 */
package com.adyen.services.posregistersync;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class TransactionSyncRequest {

	/**
	 * The ID of the POS register
	 */
  @XmlElement(required = true)
  private String posRegisterId;

  private List<TransactionItem> transactionList;

  public String getPosRegisterId() {
    return posRegisterId;
  }

  public void setPosRegisterId(String posRegisterId) {
    this.posRegisterId = posRegisterId;
  }

  public List<TransactionItem> getTransactionList() {
    return transactionList;
  }

  public void setTransactionList(List<TransactionItem> transactionList) {
    this.transactionList = transactionList;
  }




  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("posRegisterId:" + posRegisterId + ",");
    result.append("transactionList:");
    // A null list leaves only the label. Otherwise each item is wrapped in item:[...] and the list
    // ends with a closing bracket.
    if (transactionList != null) {
      for (TransactionItem item : transactionList) {
        result.append("item:[");
        result.append("terminalId:" + item.getTerminalId());
        result.append(",batchId:" + item.getBatchId());
        result.append(",transactionId:" + item.getTransactionId());
        // For example, a 256-byte array prints as syncToProcessorData:256 bytes, and a null array
        // prints as null.
        result.append(",syncToProcessorData:" + (item.getSyncToProcessorData() != null ? item.getSyncToProcessorData().length + " bytes" : "null"));
        result.append("] ");
      }
      result.append("]");

    }




    return result.toString();
  }

}
