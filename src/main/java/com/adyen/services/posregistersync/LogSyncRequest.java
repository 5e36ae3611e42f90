package com.adyen.services.posregistersync;

import javax.xml.bind.annotation.XmlElement;

/**
 * Request object carrying log data of a terminal.
 */
public class LogSyncRequest {

	/**
	 * Expected to contain the terminal Id of the POSRegisterSync client
	 */
  @XmlElement(required = true)
	private String uniqueTerminalId;

  /**
   * The time stamp of the log data
   */
  @XmlElement(required = true)
  private String timeStamp;

  /**
   * to identify the PSP reference, this may be omitted
   */
  private String pspReference;

  /**
   * to identify the Tender reference, this may be omitted
   */
  private String tenderReference;

  /**
   * Log data from the POSRegisterSync client
   */
  @XmlElement(required = true)
  private String logData;

  /**
   * The Platform where the PoS device is running
   */
  @XmlElement(required = true)
  private PaymentDevicePlatform paymentDevicePlatform;
  
  public String getUniqueTerminalId() {
		return uniqueTerminalId;
	}

	public void setUniqueTerminalId(String uniqueTerminalId) {
		this.uniqueTerminalId = uniqueTerminalId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getPspReference() {
		return pspReference;
	}

	public void setPspReference(String pspReference) {
		this.pspReference = pspReference;
	}

	public String getTenderReference() {
		return tenderReference;
	}

	public void setTenderReference(String tenderReference) {
		this.tenderReference = tenderReference;
	}

	public String getLogData() {
		return logData;
	}

	public void setLogData(String logData) {
		this.logData = logData;
	}

	public PaymentDevicePlatform getPaymentDevicePlatform() {
		return paymentDevicePlatform;
	}

	public void setPaymentDevicePlatform(PaymentDevicePlatform platform) {
		this.paymentDevicePlatform = platform;
	}

  public String toString() {
    // Prints the log data only as a character count; null and empty both show 0.
    StringBuffer result = new StringBuffer();
    result.append("timeStamp:").append(timeStamp).append(",");
    // String concatenation prints an unset terminal id as "null", the same as append would.
    result.append("uniqueTerminalId:" + uniqueTerminalId).append(",");
    // pspReference and tenderReference may be omitted by the client, and then print as "null".
    result.append("pspReference:").append(pspReference).append(",");
    result.append("tenderReference:").append(tenderReference).append(",");
    result.append("logData:").append(logData != null ? logData.length() : 0).append(" characters").append(",");
    // The last field carries no trailing comma.
    result.append("paymentDevicePlatform:").append(paymentDevicePlatform);
    return result.toString();
  }
  
}
