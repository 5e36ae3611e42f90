// A plain stand-in for the card-payment service's SDK (not the real SDK): written from what the
// app's SumUpHandler reads. The outcome of one stand-in checkout: its status and amount.
package com.fenvevo.merchant.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionInfo implements Parcelable {

    private final String oStatus;
    private final Double oAmount;

    public TransactionInfo(String _status, Double _amount) {
        oStatus = _status;
        oAmount = _amount;
    }

    public String getStatus() {
        return oStatus;
    }

    public Double getAmount() {
        return oAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel _dest, int _flags) {
        _dest.writeString(oStatus);
        _dest.writeDouble(oAmount);
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel _in) {
            return new TransactionInfo(_in.readString(), _in.readDouble());
        }

        @Override
        public TransactionInfo[] newArray(int _size) {
            return new TransactionInfo[_size];
        }
    };
}
