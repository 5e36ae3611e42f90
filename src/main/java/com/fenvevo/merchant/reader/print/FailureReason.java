/*
 * Maps each printing failure cause to a string resource, so callers can keep the numeric id or
 * turn it into localized text through a Context.
 */
package com.fenvevo.merchant.reader.print;

import android.content.Context;

import com.fenvevo.merchant.reader.R;

public enum FailureReason {
    CoverOpen(R.string.sumup_l10n_print_failed_cover_open),
    Offline(R.string.sumup_l10n_print_failed_printer_offline),
    PaperEmpty(R.string.sumup_l10n_print_failed_paper_empty),
    Unknown(R.string.sumup_l10n_print_failed_generic),
    CashDrawerNotSupported(R.string.sumup_print_failed_no_cash_drawer),
    BluetoothDisabled(R.string.sumup_print_failed_bluetooth_disabled);

    private final int mResId;

    FailureReason(final int msgResId) {
        mResId = msgResId;
    }

    public final int getMessageId(){
        return mResId;
    }

    /**
     * Looks the text up on every call, so it follows the resources of the context passed in.
     */
    public final String getMessage(final Context context){
        return context.getString(mResId);
    }
}
