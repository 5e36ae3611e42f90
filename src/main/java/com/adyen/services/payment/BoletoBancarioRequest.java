/*
 * Holds a data string; toString shows only its length, never its content.
 */
package com.adyen.services.payment;

public class BoletoBancarioRequest {

  private String data;

  public String toString() {
    return "BoletoBancarioRequest [data=" + (data != null ? data.length() : "null") + "]";
  }
}
