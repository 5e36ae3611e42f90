package com.adyen.services.payment;

import com.adyen.util.NameValuePair;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.adyen.mvesoap.annotations.Restriction;

/**
 * Card details. 
 */
@XStreamAlias("card")
public class Card implements PaymentDetailsSummary {
  
  /**
   * The credit card number (without separators, for example stripes "-").
   */
  @XmlElement(nillable = false)
  @Restriction(maxLength = 19, minLength = 4)
  private String cardNumber;

  /**
   * The name of the card holder.
   */
  @XmlElement(nillable = false)
  @Restriction(maxLength = 50, minLength = 1)
  private String cardHolderName;

  /**
   * The month the card expires.
   */
  @XmlElement(nillable = false)
  @Restriction(maxLength = 2, minLength = 2)
  private String expiryMonth;

  /**
   * The year the card expires.
   */
  @XmlElement(nillable = false)
  @Restriction(maxLength = 4, minLength = 4)
  private String expiryYear;

  public String getCardNumber() {
    return cardNumber;
  }

  public String getCardHolderName() {
    return cardHolderName;
  }

  public String getExpiryMonth() {
    return expiryMonth;
  }

  public String getExpiryYear() {
    return expiryYear;
  }
  
  /**
   * Creates a shopper-friendly summary of the card details, with the card
   * number masked except for its last four digits.
   */
  public List<NameValuePair> createSummary() {
    // Returns entries for the masked number, the expiry date and the holder name, in that order.
    List<NameValuePair> nvlist = new ArrayList<NameValuePair>();
    
    // Check card number length
    if (cardNumber != null && cardNumber.length() > 4) {
      // Add X'es, except last four characters
      StringBuilder sb = new StringBuilder(cardNumber.length() - 1);
      // Puts an X for every character except the last four, with a space after each group of four
      // but the last X; the space before the last four is added below.
      // A 13-digit number gives "XXXX XXXX X 1234".
      for (int i = 0; i < cardNumber.length() - 4; i++) {
        sb.append('X');
        if (i % 4 == 3 && i < cardNumber.length() - 5) {
          sb.append(' ');
        }
      }
      // Only reached when the number has more than four characters, so getLastFourDigits is never
      // null here.
      nvlist.add(new NameValuePair("card.card_number", sb.toString() + " " + getLastFourDigits()));
    }

    nvlist.add(new NameValuePair("card.expiry_date", expiryMonth + "/" + expiryYear)); 
    nvlist.add(new NameValuePair("card.card_holder_name", cardHolderName));

    return nvlist;
  }
  
  private String getLastFourDigits() {
    // Returns null for missing numbers or numbers of four or fewer characters, which are never
    // shown in part.
    if (cardNumber == null || cardNumber.length() <= 4) {
      return null;
    }
    return cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
  }

  public String toString() {
    // Never prints any card field.
    return "Card details can not be printed due to regulations";
  }
}
