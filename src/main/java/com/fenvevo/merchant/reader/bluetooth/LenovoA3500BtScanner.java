/*
 * Replaces only LegacyBtScanner's advertisement filter; starting, stopping and timeouts stay with
 * the parent classes.
 */
package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.fenvevo.merchant.reader.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * {@link LegacyBtScanner} which also reports devices that advertise no service UUID.
 */
@SuppressWarnings("deprecation")
public class LenovoA3500BtScanner extends LegacyBtScanner {

    public LenovoA3500BtScanner(List<UUID> servicesUuid, String previousAddress) {
        super(servicesUuid, previousAddress);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        final List<UUID> advertisingUuids = new ArrayList<>(new HashSet<>(BluetoothUtils.parseUUIDs(scanRecord)));

        if (mPreviousAddress != null) {
            if (mPreviousAddress.equals(device.getAddress())) {
                // A remembered device is reported whatever it advertises, with null as its UUID
                // when the list is empty.
                onNewResult(device, rssi, !advertisingUuids.isEmpty() ? advertisingUuids.get(0) : null);
            }
        } else if (mServicesUuids.containsAll(advertisingUuids)) {
            onNewResult(device, rssi, !advertisingUuids.isEmpty() ? advertisingUuids.get(0) : null);
        }
    }
}
