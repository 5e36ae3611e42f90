// A plain stand-in for the card-payment service's SDK (not the real SDK): written from what the
// app's SumUpHandler calls. One checkout request: total, currency, title and extra lines.
package com.fenvevo.merchant.reader.api;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class SumUpPayment {

    public enum Currency {
        GBP, EUR, USD
    }

    private final BigDecimal oTotal;
    private final Currency oCurrency;
    private final String oTitle;
    private final Map<String, String> oAdditionalInfo;

    private SumUpPayment(Builder _b) {
        oTotal = _b.oTotal;
        oCurrency = _b.oCurrency;
        oTitle = _b.oTitle;
        oAdditionalInfo = new LinkedHashMap<>(_b.oAdditionalInfo);
    }

    public BigDecimal getTotal() {
        return oTotal;
    }

    public Currency getCurrency() {
        return oCurrency;
    }

    public String getTitle() {
        return oTitle;
    }

    public Map<String, String> getAdditionalInfo() {
        return oAdditionalInfo;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private BigDecimal oTotal = BigDecimal.ZERO;
        private Currency oCurrency = Currency.GBP;
        private String oTitle = "";
        private final Map<String, String> oAdditionalInfo = new LinkedHashMap<>();

        public Builder total(BigDecimal _total) {
            oTotal = _total;
            return this;
        }

        public Builder currency(Currency _currency) {
            oCurrency = _currency;
            return this;
        }

        public Builder title(String _title) {
            oTitle = _title;
            return this;
        }

        public Builder addAdditionalInfo(String _key, String _value) {
            oAdditionalInfo.put(_key, _value);
            return this;
        }

        public SumUpPayment build() {
            return new SumUpPayment(this);
        }
    }
}
