/*
 * Holds a Bluetooth address and its scanned signal strength (RSSI); both fields are final and the
 * object is serializable.
 */
package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.util.Utils;

import java.io.Serializable;

public class ScannedUnknownBtDevice implements Serializable, Comparable<ScannedUnknownBtDevice> {

    private final String mAddress;
    private final int mRssi;

    public ScannedUnknownBtDevice(String address, int rssi) {
        mAddress = address;
        mRssi = rssi;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getRssi() {
        return mRssi;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the address, so a set keeps one entry per device whatever its
        // RSSI.
        return this.mAddress.equals(((ScannedUnknownBtDevice) o).getAddress());
    }

    @Override
    public int hashCode() {
        return this.mAddress.hashCode();
    }

    @Override
    public int compareTo(ScannedUnknownBtDevice device) {
        // The arguments are swapped, with the other device's RSSI first, so sorting reverses
        // Utils.compare's order. Because equals ignores RSSI, compareTo can be nonzero for equal
        // objects.
        return Utils.compare(device.mRssi, this.mRssi);
    }

    @Override public String toString() {
        return "ScannedUnknownBtDevice{" +
                "mAddress='" + mAddress + '\'' +
                ", mRssi=" + mRssi +
                '}';
    }
}
