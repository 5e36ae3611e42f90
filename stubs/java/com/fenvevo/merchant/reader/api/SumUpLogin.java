// A plain stand-in for the card-payment service's SDK (not the real SDK): written from what the
// app's SumUpHandler calls. The sign-in request: the affiliate key the app signs in with.
package com.fenvevo.merchant.reader.api;

public class SumUpLogin {

    private final String oAffiliateKey;

    private SumUpLogin(String _affiliateKey) {
        oAffiliateKey = _affiliateKey;
    }

    public String getAffiliateKey() {
        return oAffiliateKey;
    }

    public static Builder builder(String _affiliateKey) {
        return new Builder(_affiliateKey);
    }

    public static class Builder {
        private final String oAffiliateKey;

        private Builder(String _affiliateKey) {
            oAffiliateKey = _affiliateKey;
        }

        public SumUpLogin build() {
            return new SumUpLogin(oAffiliateKey);
        }
    }
}
