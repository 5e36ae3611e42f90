package com.fenvevo.merchant.reader.events;

/**
 * Event that occurs on failed AiR over USB connection.
 */
public class AirUsbConnectionFailedEvent {
    /**
     * Why the AiR over USB connection failed.
     */
    public enum Reason {
        PERMISSION_DENIED,
        NO_USB_DEVICE,
        NO_AIR_USB_DEVICE
    }

    /**
     * Set once in the constructor and never checked for null.
     */
    private final Reason mReason;

    public AirUsbConnectionFailedEvent(final Reason reason) {
        mReason = reason;
    }

    public Reason getReason() {
        return mReason;
    }
}
