package com.adyen.services.common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import javax.xml.bind.annotation.XmlElement;

import org.adyen.mvesoap.annotations.Restriction;

/**
 * Used to represent an amount.
 * Value is expressed in minor currency units (e.g., cents for EUR).
 */
@XStreamAlias("Amount")
public class Amount implements Comparable {
  /**
   * The currency code.
   * <p>
   * Format: ISO 4217.
   */
  @XmlElement(nillable = false)
  @XStreamAsAttribute
  @Restriction(minLength = 3, maxLength = 3)
  private String currency;
  /**
   * The amount's value.
   * <p>
   * Format: Minor currency units.
   */
  @XmlElement(nillable = false)
  @XStreamAsAttribute
  private long value;

  /**
   * Throws ClassCastException when the argument is not an Amount; the ordering is the one defined
   * by compareAmounts.
   */
  @Override
  public int compareTo(Object amount) {
    return compareAmounts((Amount) amount);
  }

  /**
   * Creates an empty <code>Amount</code> instance.
   */
  public Amount() {
    // Intentionally empty.
  }

  /**
   * Creates an <code>Amount</code> instance with given <code>value</code> and
   * <code>currency</code>.
   * 
   * @param value The amount's value.
   * @param currency The currency code.
   */
  public Amount(long value, String currency) {
    // The value is taken as minor units, so new Amount(1050, "EUR") is 10.50 EUR.
    this.value = value;
    this.currency = currency;
  }

  /**
   * Returns the currency code.
   * 
   * @return The currency code.
   */
  public String getCurrency() {
    return currency;
  }

  /**
   * Changes the currency code.
   * 
   * @param currency The currency code.
   */
  public void setCurrency(String currency) {
    this.currency = currency;
  }

  /**
   * Returns value of amount.
   * 
   * @return value of amount.
   */
  public long getValue() {
    return value;
  }

  /**
   * Changes value of amount.
   * 
   * @param value The amount's value.
   */
  public void setValue(long value) {
    this.value = value;
  }

  /**
   * Returns {@link Amount#format(boolean)} called with
   * <code>withCurrency</code> = <code>true</code>.
   * 
   * @return A string representation of this object's value.
   */
  public String toString() {
    return format(true);
  }

  /**
   * Returns {@link Amount#format(boolean, boolean)} called with
   * <code>absolute</code> = <code>false</code>.
   * 
   * @param withCurrency Whether to include this object's currency code in the
   * output.
   * @return A string representation of this object's value.
   */
  public String format(boolean withCurrency) {
    return format(withCurrency, false);
  }

  /**
   * Formats this one's monetary value.
   * <p>
   * The format is: <code>EUR 123.45</code>
   * 
   * @param withCurrency Whether to include this object's currency code in the
   * output.
   * @param absolute Whether to format the absolute value of this object.
   * @return A string representation of this object's value.
   * @see Amount#formatLocalized(boolean, boolean, Locale)
   */
  public String format(boolean withCurrency, boolean absolute) {
    return formatLocalized(withCurrency, absolute, null);
  }

  /**
   * Formats this one's monetary value according to the given <code>locale</code>.
   * If <code>null</code> the implementation mimics the following example:
   * <p>
   * The format is: <code>EUR 123.45</code>
   * 
   * @param withCurrency Whether to include this object's currency code in the
   * output.
   * @param absolute Whether to format the absolute value of this object.
   * @param locale Format according to this <code>locale</code> or if
   * <code>null</code> according to the implementation mimicking behavior.
   * @return A string representation of this object's value.
   * @see Amount#format(boolean, boolean)
   */
  public String formatLocalized(boolean withCurrency, boolean absolute, Locale locale) {
    // See if the currency has decimals or not.
    int numFractionDigits = getFractionDigits(currency);
    // Works on a copy so that the absolute flag never changes the stored value.
    long val = value;

    if (absolute) {
      val = Math.abs(val);
    }
    String amount = formatValue(val, numFractionDigits, locale);
    // With the currency, the output is the code, one space, then the number, as in "EUR 123.45".
    return withCurrency ? (currency + " " + amount) : amount;
  }

  /**
   * Formats the given value in minor units with the given number of fraction
   * digits.
   * 
   * @param value The amount's value.
   * @param numFractionDigits The number of fraction digits.
   * @param locale The locale to format the amount to.
   * @return The formatted string.
   */
  public static String formatValue(long value, int numFractionDigits, Locale locale) {
    // Without a locale, -12345 with 2 fraction digits gives "-123.45" and 105 gives "1.05".
    String amount;

    if (numFractionDigits > 0) {
      // The sign is kept apart from the digits because the integer part alone would drop it: -5
      // cents must print as "-0.05", not "0.05".
      String prefix = value < 0 ? "-" : "";

      long absValue = Math.abs(value);

      // Ten to the power of the fraction digits: 100 for 2 digits, 1000 for 3.
      long devider = 1;

      for (int i = 0; i < numFractionDigits; i++) {
        devider *= 10;
      }
      if (locale != null) {
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(locale);
        // Holds the integer part, grouped by the locale. With Locale.GERMANY,
        // 123456789 cents gives "1.234.567" here and "1.234.567,89" in total.
        String integerPart = NumberFormat.getInstance(locale).format(absValue / devider);
        // The %0Nd pattern left-pads the remainder with zeros to exactly the fraction digits, so 5
        // cents shows as "05".
        amount =
            String.format("%s%s%s%0" + numFractionDigits + "d", prefix, integerPart, dfs
                .getDecimalSeparator(), absValue % devider);
      } else {
        amount =
            String.format("%s%d.%0" + numFractionDigits + "d", prefix, absValue / devider,
                absValue % devider);
      }
    } else {
      if (locale != null) {
        // With no fraction digits, the sign and grouping come entirely from the locale's
        // NumberFormat.
        amount = NumberFormat.getInstance(locale).format(value);
      } else {
        amount = String.valueOf(value);
      }
    }
    return amount;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The currency is mixed in only for non-zero values, matching equals, where all zero amounts
    // are equal whatever their currency.
    result = prime * result + (int) (value ^ (value >>> 32));
    if (value != 0) {
      result = prime * result + ((currency == null) ? 0 : currency.hashCode());
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final Amount other = (Amount) obj;
    if (value != other.value)
      return false;
    // Any two zero amounts are equal regardless of currency; hashCode depends on this rule.
    if (value == 0)
      return true;
    if (currency == null) {
      if (other.currency != null)
        return false;
    } else if (!currency.equals(other.currency))
      return false;
    return true;
  }

  /**
   * Returns how many minor-unit digits a currency code has. It is never negative, and it is 0 for
   * null or unknown codes.
   */
  private static int getFractionDigits(String currencyStr) {
    // These codes are fixed here and take precedence over the JDK's Currency data.
    if ("ISK".equals(currencyStr)) {
      return 2;
    }

    if ("CLP".equals(currencyStr)) {
      return 2;
    }

    if ("MXP".equals(currencyStr)) {
      return 2;
    }

    if ("IDR".equals(currencyStr)) {
      return 0;
    }
    
    if ("VND".equals(currencyStr)) {
      return 0;
    }
    Currency currency = null;

    try {
      // Throws for null and for codes the JDK does not know; both fall back to 0 digits.
      currency = Currency.getInstance(currencyStr);
    } catch (Exception ex) {
      // Ignore, as it could be an unknown currency.
    }

    // getDefaultFractionDigits returns -1 for pseudo-currencies, which is mapped to 0 below.
    int frDigits = currency != null ? currency.getDefaultFractionDigits() : 0;

    // Never return -1 as a default, that would be invalid.
    return frDigits != -1 ? frDigits : 0;
  }

  /**
   * Compares the given <code>Amount</code> with this <code>Amount</code>.
   * Two zero amounts are equal regardless of currency; equal values are
   * ordered by currency code.
   * @param other The amount to compare with.
   * @return a negative value if this amount is smaller, a positive value if it
   * is larger, zero if both are equal.
   */
  public int compareAmounts(Amount other) {
    // Zero amounts compare as equal before currency is looked at, which keeps this consistent with
    // equals.
    if ((this.value == 0) && other.value == 0) {
      return 0;
    }
    // Ordering is by value first; currency only breaks ties between equal non-zero values.
    if (this.value != other.value) {
      return this.value < other.value ? -1 : 1;
    }
    // Values are equal and non-zero, so compare the currencies; an unset currency comes first
    if (currency == null || other.currency == null) {
      return currency == other.currency ? 0 : (currency == null ? -1 : 1);
    }
    return currency.compareTo(other.currency);
  }

}
