package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;

/**
 * The event that is triggered when a manual entry request needs to be sent.
 */
public class SendManualEntryRequestEvent extends TxGwCheckoutDataEvent {
    /**
     * The encrypted manually entered card number.
     */
    private final String mEncryptedPan;

    /**
     * Constructs the event
     *
     * @param encryptedPan manually entered card number
     * @param checkoutData checkout data
     * @param directive directive
     * @param rpcEventHandler rpc event handler
     */
    public SendManualEntryRequestEvent(
            final String encryptedPan,
            final CheckoutResponseData checkoutData,
            final Directive directive,
            final RpcEventProgressHelper.RpcEventHandler rpcEventHandler) {
        // The parent takes the directive and handler before the checkout data, an order unlike
        // this constructor's.
        super(directive, rpcEventHandler, checkoutData);
        mEncryptedPan = encryptedPan;
    }

    /**
     * Returns the card number exactly as passed in; this class does no encryption itself.
     */
    public String getEncryptedPan() {
        return mEncryptedPan;
    }
}
