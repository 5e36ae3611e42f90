/*
 * Carries a POS register ID and a list of batch entries to sync, through plain getters and
 * setters. toString lists each batch's terminal and batch IDs but reports the processor sync data
 * only by its byte count.
 */
package com.adyen.services.posregistersync;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Request object for syncing batches of a POS register.
 */
public class BatchSyncRequest {

	/**
	 * The ID of the POS register
	 */
  @XmlElement(required = true)
   private String posRegisterId;

  /**
   * List of batches to sync
   */
  private List<BatchSync> batchSyncList;

  /**
   * @return posRegisterId
   */
  public String getPosRegisterId() {
    return posRegisterId;
  }

  public void setPosRegisterId(String posRegisterId) {
    this.posRegisterId = posRegisterId;
  }

  /**
   * @return batchSyncList
   */
  public List<BatchSync> getBatchSyncList() {
    return batchSyncList;
  }

  public void setBatchSyncList(List<BatchSync> batchSyncList) {
    this.batchSyncList = batchSyncList;
  }


  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("posRegisterId:" + posRegisterId + ",");
    result.append("batchSyncList:");
    // A null list leaves just the "batchSyncList:" label. Each item is wrapped as item:[...]
    // followed by a space.
    if (batchSyncList != null) {
      for (BatchSync item : batchSyncList) {
        result.append("item:[");
        result.append("terminalId:" + item.getTerminalId());
        result.append(",batchId:" + item.getBatchId());
        // Only the array length is printed, for example "512 bytes", so the payload itself is not
        // written into the string.
        result.append(",syncToProcessorData:" + (item.getSyncToProcessorData() != null ? item.getSyncToProcessorData().length + " bytes" : "null"));
        result.append("] ");
      }
    }
    return result.toString();
  }
}
