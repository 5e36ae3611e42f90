/*
 * Carries a sync request for a POS register. It holds the register ID, optional terminal and
 * merchant account, the generic config items the client already has, the items to sync, and a
 * string flag asking for generic configuration. Some fields carry a SoapVersion mark naming the
 * interface version that adds them. toString gives a one-line summary of the identifiers and item
 * keys without any config data.
 */
package com.adyen.services.posregistersync;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.adyen.mvesoap.annotations.SoapVersion;

/**
 * Request object for a sync action of a POS register.
 */
public class SyncActionRequest {

	/**
	 * The ID of the POS register
	 */
  @XmlElement(required = true)
	private String posRegisterId;

  /**
   * The SoapVersion mark ties this field to version 2 of the interface, while merchantAccount and
   * existingGenericConfigItems are marked for version 3.
   */
  @SoapVersion(addedInVersion=2)
  private String terminalId;
  
  @SoapVersion(addedInVersion=3)
  private String merchantAccount;
  
	/** A list of Objects holding Brand/Model information and version */
	@SoapVersion(addedInVersion=3)
	private List<ExistingGenericConfigItem> existingGenericConfigItems;
  
	  /**
   * List of SyncItems to sync
   */
  private List<SyncItem> syncItems;

  /**
   * Should the response contain generic configuration objects?
   */
  private String includeGenericConfig;
  
  
  
  
  /**
   * @return posRegisterId
   */
  public String getPosRegisterId() {
    return posRegisterId;
  }

  public void setPosRegisterId(String posRegisterId) {
    this.posRegisterId = posRegisterId;
  }

  public String getTerminalId() {
    return terminalId;
  }

  public void setTerminalId(String terminalId) {
    this.terminalId = terminalId;
  }
 
  
  /**
   * @return syncItems
   */
  public List<SyncItem> getSyncItems() {
    return syncItems;
  }

  public void setSyncItems(List<SyncItem> syncItems) {
    this.syncItems = syncItems;
  }

  /**
   * The flag is a String rather than a boolean, so its value is passed through exactly as given,
   * with no parsing here.
   */
  public String getIncludeGenericConfig() {
    return includeGenericConfig;
  }

  public void setIncludeGenericConfig(String includeGenericConfig) {
    this.includeGenericConfig = includeGenericConfig;
  }

  public String getMerchantAccount() {
    return merchantAccount;
  }

  public void setMerchantAccount(String merchantAccount) {
    this.merchantAccount = merchantAccount;
  }
  
  
	public List<ExistingGenericConfigItem> getExistingGenericConfigItems() {
		return existingGenericConfigItems;
	}

	public void setExistingGenericConfigItems(
			List<ExistingGenericConfigItem> existingGenericConfigItems) {
		this.existingGenericConfigItems = existingGenericConfigItems;
	}

	/**
	 * Prints the request's identifiers and items without printing the config data.
	 */
  public String toString() {
    // The summary is built in a fixed order: merchant account, register, terminal and config flag,
    // then the existing config items and the sync items.
    StringBuffer result = new StringBuffer();
    result.append("merchantAccount:" + merchantAccount + ",");
    result.append("posRegisterId:" + posRegisterId + ",");
    result.append("temrinalId:" + terminalId);
    result.append("includeGenericConfig:" + includeGenericConfig);
    result.append("existingConfigItems:");
    // A null list leaves just its label. Each existing item shows only its brand/model and
    // version.
    if (existingGenericConfigItems != null) {
      for (ExistingGenericConfigItem item : existingGenericConfigItems) {
        result.append("item:[");
        result.append("brandModel:" + item.getBrandModel());
        result.append(",version:" + item.getVersion());
        result.append("] ");
      }
    }
    result.append(",syncItems:");
    if (syncItems != null) {
      // Each sync item shows its terminal ID, batch ID and partial flag, wrapped in item:[...]
      // followed by a space.
      for (SyncItem item : syncItems) {
        result.append("item:[");
        result.append("terminalId:" + item.getTerminalId());
        result.append(",batchId:" + item.getBatchId());
        result.append(",partial:" + item.getPartial());
        result.append("] ");
      }
      // This closing bracket is written only when syncItems is not null.
      result.append("]");
    }
    return result.toString();
  }







}
