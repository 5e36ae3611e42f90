/*
 * Scans with the pre-Lollipop BluetoothAdapter.startLeScan API, using itself as the scan callback,
 * and passes matching advertisements to BaseBtSmartScanner.onNewResult.
 */
package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class LegacyBtScanner extends BaseBtSmartScanner implements BluetoothAdapter.LeScanCallback {

	public LegacyBtScanner(List<UUID> servicesUuid, String previousAddress) {
        super(servicesUuid, previousAddress);
    }

	@Override
	protected void start() {
		// With no adapter, start and stop do nothing, and the base timeout still ends each round
		// with no results.
		if (mBluetoothAdapter == null) {
			Log.w("Device supports Bluetooth, but no adapter is available. Handling like scan is started.");
			return;
		}

		mBluetoothAdapter.startLeScan(this);
	}

	@Override
	protected void stop() {
		if (mBluetoothAdapter == null) {
			Log.w("Device supports Bluetooth, but no adapter is available. Handling like scan is stopped.");
			return;
		}

		mBluetoothAdapter.stopLeScan(this);
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// A HashSet removes duplicate UUIDs, so the "first" UUID reported follows the set's order
		// rather than the order in the advertisement.
		final List<UUID> advertisingUuids = new ArrayList<>(new HashSet<>(BluetoothUtils.parseUUIDs(scanRecord)));

		if (advertisingUuids.size() > 0) {
			// With a previous address, only that device is reported, whatever it advertises;
			// otherwise every advertised UUID must be in mServicesUuids, and advertisements with
			// no UUID are skipped.
			if (mPreviousAddress != null) {
				if (mPreviousAddress.equals(device.getAddress())) {
					onNewResult(device, rssi, advertisingUuids.get(0));
				}
			} else if (mServicesUuids.containsAll(advertisingUuids)) {
				onNewResult(device, rssi, advertisingUuids.get(0));
			}
		}
	}
}
