/*
 * Formats and rounds money amounts by ISO currency code. getNumberFormat builds one currency
 * formatter per code for the default locale and caches it in CURRENCY_MAP. The rounding,
 * decimal-place and symbol helpers all read from that cached formatter. formatAmount then rewrites
 * the formatter's text, replacing a generic currency sign or a raw code with a fixed fallback
 * symbol. getNumberOfMinorDigits is a separate switch that does not use the formatter.
 */
package com.fenvevo.merchant.reader.util;

import android.os.Build;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class LocalMoneyFormatUtils {
  private static final int NO_DECIMAL_PLACES = 0;
  private static final int DECIMAL_PLACES = 2;
  public static final String ISO_CODE_JPY = "JPY";
  public static final String ISO_CODE_KRW = "KRW";
  public static final String ISO_CODE_CLP = "CLP";
  public static final String ISO_CODE_HUF = "HUF";
  public static final String ISO_CODE_BIF = "BIF";
  public static final String ISO_CODE_GNF = "GNF";
  public static final String ISO_CODE_KMF = "KMF";
  public static final String ISO_CODE_MGA = "MGA";
  public static final String ISO_CODE_PYG = "PYG";
  public static final String ISO_CODE_RWF = "RWF";
  public static final String ISO_CODE_VUV = "VUV";
  public static final String ISO_CODE_XPF = "XPF";
  public static final String ISO_CODE_XOF = "XOF";
  public static final String ISO_CODE_XAF = "XAF";
  public static final String ISO_CODE_DJF = "DJF";
  public static final String ISO_CODE_UGX = "UGX";
  public static final String ISO_CODE_VND = "VND";
  public static final String ISO_CODE_COP = "COP";
  public static final String ISO_CODE_CZK = "CZK";
  public static final String ISO_CODE_DKK = "DKK";
  public static final String ISO_CODE_NOK = "NOK";
  public static final String ISO_CODE_PLN = "PLN";
  public static final String ISO_CODE_SEK = "SEK";
  public static final String ISO_CODE_BGN = "BGN";
  public static final String ISO_CODE_EUR = "EUR";
  public static final String ISO_CODE_GBP = "GBP";
  public static final String ISO_CODE_RON = "RON";
  public static final String ISO_CODE_USD = "USD";
  public static final String ISO_CODE_BRL = "BRL";

  /**
   * Keys are the codes exactly as passed, so "eur" and "EUR" get separate entries. Entries are
   * never removed, so each keeps the default locale from when it was created.
   */
  public static final HashMap<String, NumberFormat> CURRENCY_MAP = new HashMap<>();

  public static NumberFormat getNumberFormat(String isoCurrencyCode) {
    if (isoCurrencyCode.isEmpty()) {
      throw new IllegalArgumentException("Currency code can not be empty");
    }

    NumberFormat numberFormat = CURRENCY_MAP.get(isoCurrencyCode);
    if (numberFormat == null) {
      Locale locale = Locale.getDefault();
      // On API level 18 only, the locale is reduced to its language and the country is dropped.
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
        locale = new Locale(locale.getLanguage());
      }

      numberFormat = NumberFormat.getCurrencyInstance(locale);
      int decimalPlaces = DECIMAL_PLACES;

      // Codes are compared here without regard to case. Only CLP, HUF and COP get zero fraction
      // digits, and every other code, JPY included, gets two.
      if (isoCurrencyCode.equalsIgnoreCase(ISO_CODE_CLP)
          || isoCurrencyCode.equalsIgnoreCase(ISO_CODE_HUF)
          || isoCurrencyCode.equalsIgnoreCase(ISO_CODE_COP)) {
        decimalPlaces = NO_DECIMAL_PLACES;
      }

      // Equal minimum and maximum values fix the digit count. For example, 5 in EUR prints two
      // fraction digits and 1234 in HUF prints none.
      numberFormat.setMinimumFractionDigits(decimalPlaces);
      numberFormat.setMaximumFractionDigits(decimalPlaces);
      numberFormat.setCurrency(Currency.getInstance(isoCurrencyCode));
      CURRENCY_MAP.put(isoCurrencyCode, numberFormat);
    }
    return numberFormat;
  }

  /**
   * Unlike getDecimalPlaces, this needs an exact upper-case code and has its own list of
   * zero-digit currencies. Any other string, an unknown code included, gets two.
   */
  public static int getNumberOfMinorDigits(String currencyCode) {
    switch (currencyCode) {
      case "CLP":
      case "BIF":
      case "DJF":
      case "GNF":
      case "JPY":
      case "KMF":
      case "KRW":
      case "MGA":
      case "PYG":
      case "RWF":
      case "UGX":
      case "VND":
      case "VUV":
      case "XAF":
      case "XOF":
      case "XPF":
        return NO_DECIMAL_PLACES;
      default:
        return DECIMAL_PLACES;
    }
  }

  public static BigDecimal roundAmount(
      BigDecimal amount,
      String isoCurrencyCode
  ) {

    return roundAmount(amount, getDecimalPlaces(isoCurrencyCode));
  }

  public static int getDecimalPlaces(String isoCurrencyCode) {
    return getNumberFormat(isoCurrencyCode).getMinimumFractionDigits();
  }

  public static BigDecimal roundAmount(
      BigDecimal amount,
      int decimalPlaces
  ) {

    // A null amount gives zero at scale 0, not at the requested scale. Otherwise HALF_UP applies:
    // 2.345 at 2 places gives 2.35, and 2.5 at 0 places gives 3.
    if (amount == null) {
      return BigDecimal.ZERO;
    } else {
      return amount.setScale(decimalPlaces, RoundingMode.HALF_UP);
    }
  }

  public static String getCurrencySymbol(String isoCurrencyCode) {

    String currencySymbol = getNumberFormat(isoCurrencyCode)
        .getCurrency()
        .getSymbol();

    if (currencySymbol != null) {
      return currencySymbol;
    } else {
      return isoCurrencyCode;
    }
  }

  public static String formatAmount(
      BigDecimal amount,
      String isoCurrencyCode
  ) {
    // A null amount formats as zero. Any other amount passes through double, so precision beyond
    // what a double holds is lost.
    return formatAmount(amount == null ? 0 : amount.doubleValue(), isoCurrencyCode);
  }

  public static String formatAmount(
      double amountDouble,
      String isoCurrencyCode
  ) {

    String result = getNumberFormat(isoCurrencyCode).format(amountDouble);

    if (result.contains(":")) {
      // Use a comma where the formatter produced a colon
      result = result.replace(":", ",");
    }

    // If the output holds the generic sign ¤ or the raw code, that text is replaced by the
    // fallback symbol. When both occur, only ¤ is replaced.
    if (result.contains("¤") || result.contains(isoCurrencyCode)) {

      String fallbackSymbol = getFallbackCurrencySymbol(isoCurrencyCode, amountDouble);

      if (result.contains("¤")) {
        result = result.replace("¤", fallbackSymbol);
      } else {
        result = result.replace(isoCurrencyCode, fallbackSymbol);
      }
    }

    if (isoCurrencyCode.equalsIgnoreCase(ISO_CODE_BRL)) {
      // Special case for BRL currency code: show R$ instead of BR$
      result = result.replace("BR$", "R$");
    }

    return result;
  }

  private static String getFallbackCurrencySymbol(
      String isoCurrencyCode,
      double amount
  ) {

    String fallbackSymbol;

    switch (isoCurrencyCode) {
      case ISO_CODE_EUR:
        fallbackSymbol = "€";
        break;
      case ISO_CODE_USD:
      case ISO_CODE_CLP:
      case ISO_CODE_COP:
        fallbackSymbol = "$";
        break;
      case ISO_CODE_GBP:
        fallbackSymbol = "£";
        break;
      case ISO_CODE_SEK:
      case ISO_CODE_NOK:
        fallbackSymbol = "kr";
        break;
      case ISO_CODE_DKK:
        fallbackSymbol = "kr.";
        break;
      case ISO_CODE_PLN:
        fallbackSymbol = "zł";
        break;
      case ISO_CODE_RON:

        // Only amounts above 1 use Lei. For example, 1.5 gives Lei, while 1.0 and any negative
        // amount give Leu.
        if (amount > 1) {
          fallbackSymbol = "Lei";
        } else {
          fallbackSymbol = "Leu";
        }
        break;
      case ISO_CODE_CZK:
        fallbackSymbol = "Kč";
        break;
      case ISO_CODE_BRL:
        fallbackSymbol = "R$";
        break;
      case ISO_CODE_BGN:
        fallbackSymbol = "лв.";
        break;
      case ISO_CODE_HUF:
        fallbackSymbol = "Ft";
        break;
      // An unlisted code falls back to itself, so a raw code in the output is replaced by the same
      // text.
      default:
        fallbackSymbol = isoCurrencyCode;
    }

    return fallbackSymbol;
  }

  /**
   * The amount is formatted as given, so a negative input shows both this sign and the formatter's
   * own sign.
   */
  public static String formatAsNegativeAmount(double amount, String currencyCode) {
    // Prefixed with the Unicode minus sign (U+2212), not a hyphen
    return String.format("\u2212 %s", formatAmount(amount, currencyCode));
  }
}
