/*
 * Carries a single success flag, fixed at construction, to the event's handler.
 */
package com.fenvevo.merchant.reader.identitylib.event;

public class FetchShelvesResultEvent {

    private boolean mIsSuccess;

    public FetchShelvesResultEvent(boolean isSuccess) {
        mIsSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }
}
