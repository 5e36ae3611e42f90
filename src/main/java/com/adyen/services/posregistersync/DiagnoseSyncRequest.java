/*
 * Carries one diagnostic event from a payment device. Required fields are when it happened, the
 * device platform, the event type and the diagnostic data. Optional fields are the register,
 * terminal, component details and three key fields. All fields go through plain accessors with no
 * checks. toString gives a comma-separated summary that reports data only by its character count.
 */
package com.adyen.services.posregistersync;

import javax.xml.bind.annotation.XmlElement;

/**
 * DiagnoseSyncRequest object for PosRegisterSync service.
 */
public class DiagnoseSyncRequest {
  /**
   * The time stamp of the event
  */
  @XmlElement(required = true)
  private String timeStamp;

  /**
   * The Platform used by the payment device
   */
  @XmlElement(required = true)
  private PaymentDevicePlatform paymentDevicePlatform;

  /**
   * The type of the reported event
   */
  @XmlElement(required = true)
  private EventType eventType;


  /**
   * The POS register that is associated with the terminal
   */
  private String posRegisterId;

  /**
   * The name that is used to identify the registers on the payment services server
   */
  private String posRegisterConfiguredName;

  /**
   * The unique terminal ID the log data is coming from
   */
  private String uniqueTerminalId;

  /**
   * describes component (library) that logs this data
   */
  private String component;

  /**
   * is extra componenent detail, where necessary
   */
  private String componentDetail;

  /**
   * key1, key2 and key3 are optional, have no XmlElement requirement, and are printed as given by
   * toString.
   */
  private String key1;

  private String key2;

  private String key3;

  /**
   * The diagnostic data
   */
  @XmlElement(required = true)
  private String data;


  public String getPosRegisterId() {
    return posRegisterId;
  }

  public void setPosRegisterId(String posRegisterId) {
    this.posRegisterId = posRegisterId;
  }

  public String getPosRegisterConfiguredName() {
    return posRegisterConfiguredName;
  }

  public void setPosRegisterConfiguredName(String posRegisterConfiguredName) {
    this.posRegisterConfiguredName = posRegisterConfiguredName;
  }

  public String getUniqueTerminalId() {
    return uniqueTerminalId;
  }

  public void setUniqueTerminalId(String uniqueTerminalId) {
    this.uniqueTerminalId = uniqueTerminalId;
  }

  /**
   * timeStamp is a plain string; nothing here checks or parses its format.
   */
  public String getTimeStamp() {
    return timeStamp;
  }

  public void setTimeStamp(String timeStamp) {
    this.timeStamp = timeStamp;
  }

  public EventType getEventType() {
    return eventType;
  }

  public void setEventType(EventType eventType) {
    this.eventType = eventType;
  }

  public PaymentDevicePlatform getPaymentDevicePlatform() {
		return paymentDevicePlatform;
	}

	/**
	 * The parameter is named platform but is stored in paymentDevicePlatform, the field that
	 * getPaymentDevicePlatform returns.
	 */
	public void setPaymentDevicePlatform(PaymentDevicePlatform platform) {
		this.paymentDevicePlatform = platform;
	}

public String getComponent() {
    return component;
  }

  public void setComponent(String component) {
    this.component = component;
  }

  public String getComponentDetail() {
    return componentDetail;
  }

  public void setComponentDetail(String componentDetail) {
    this.componentDetail = componentDetail;
  }

  public String getKey1() {
    return key1;
  }

  public void setKey1(String key1) {
    this.key1 = key1;
  }

  public String getKey2() {
    return key2;
  }

  public void setKey2(String key2) {
    this.key2 = key2;
  }

  public String getKey3() {
    return key3;
  }

  public void setKey3(String key3) {
    this.key3 = key3;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }


  @Override
  public String toString() {

    // Fields are appended in a fixed order, each as name:value followed by a comma. Null values
    // print as "null" through StringBuffer.append.
    StringBuffer result = new StringBuffer();

    result.append("timeStamp:").append(timeStamp).append(",");

    // The platform object is appended through its string form, or as "null" when unset.
    result.append("paymentDevicePlatform:").append(paymentDevicePlatform).append(",");

    // posRegisterId and eventType are not part of this summary. A field added to the class shows
    // up in the output only if it is appended here.
    result.append("posRegisterConfiguredName:").append(posRegisterConfiguredName).append(",");
    result.append("uniqueTerminalId:").append(uniqueTerminalId).append(",");
    result.append("component:").append(component).append(",");
    result.append("componentDetail:").append(componentDetail).append(",");
    result.append("key1:").append(key1).append(",");
    result.append("key2:").append(key2).append(",");
    result.append("key3:").append(key3).append(",");
    // A null data prints as 0 characters, the same as an empty string. For example, 1200
    // characters of data print as data:1200 characters.
    result.append("data:").append (data != null ? data.length() : 0).append(" characters");

    return result.toString();
  }

  /**
   * Kinds of event a request can report. They cover device start-up and boarding, transaction
   * outcomes, refund and MOTO scheduling, background processes, and terminal updates and software
   * upgrades, with EXCEPTION and VARIOUS for other events.
   */
  public enum EventType {
		LOGISTIC,
		LIB_STARTED,
		DEVICE_CONNECTED,
		DEVICE_BOARDED,
	    APP_EVENT,
	    BOARDING_APP,
	    BOARDING_DEVICE,
	    TRANSACTION_STARTED,
	    TRANSACTION_COMPLETED_APPROVED,
	    TRANSACTION_COMPLETED_DECLINED,
	    TRANSACTION_COMPLETED_CANCELLED,
	    TRANSACTION_COMPLETED_ERROR,
	    REFUND_STARTED,
	    REFUND_SCHEDULED,
	    REFUND_NOT_SCHEDULED,
	    MOTO_STARTED,
	    MOTO_SCHEDULED,
	    MOTO_NOT_SCHEDULED,
	    BACKGROUND_PROCESS_STARTED,
	    BACKGROUND_PROCESS_COMPLETED,
	    TERMINAL_UPDATE_RECEIVED_FROM_PSP,
	    TERMINAL_UPDATE_PUSHED_TO_DEVICE,
	    SOFTWARE_UPGRADE_RECEIVED_FROM_PSP,
	    SOFTWARE_UPGRADE_PARTIAL_PUSHED_TO_DEVICE,
	    SOFTWARE_UPGRADE_PUSHED_TO_DEVICE,
	    EXCEPTION,
	    VARIOUS
	}
}
