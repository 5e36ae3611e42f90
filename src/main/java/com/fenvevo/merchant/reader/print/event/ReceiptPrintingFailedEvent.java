/*
 * Immutable event that carries the FailureReason of a failed receipt print; the reason is stored
 * exactly as passed, including null.
 */
package com.fenvevo.merchant.reader.print.event;

import com.fenvevo.merchant.reader.print.FailureReason;

public class ReceiptPrintingFailedEvent extends ReceiptPrintingEvent {

    private final FailureReason mReason;

    public ReceiptPrintingFailedEvent(final FailureReason reason) {
        mReason = reason;
    }

    public FailureReason getReason() {
        return mReason;
    }
}
