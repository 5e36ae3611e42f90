/*
 * Chooses the BtSmartScanner implementation for the running device: LenovoA3500BtScanner when
 * BluetoothUtils.isBTBroken() is true, LegacyBtScanner below Lollipop, and otherwise
 * ModernBtSmartScanner with the injected BluetoothHelper. Each call returns a new scanner built
 * with the given UUIDs and previous address.
 */
package com.fenvevo.merchant.reader.bluetooth;

import android.os.Build;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.util.BluetoothUtils;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

public class BtSmartScannerFactory {

	@Inject
	BluetoothHelper mBluetoothHelper;

	@Inject
    BtSmartScannerFactory() {
        ReaderModuleCoreState.Instance().inject(this);
	}

    public BtSmartScanner create(final List<UUID> servicesUuid, final String previousAddress) {
		// The broken-stack check comes first, so it takes priority even on Lollipop and later.
		if (BluetoothUtils.isBTBroken()) {
			return new LenovoA3500BtScanner(servicesUuid, previousAddress);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return new LegacyBtScanner(servicesUuid, previousAddress);
		} else {
			return new ModernBtSmartScanner(mBluetoothHelper, servicesUuid, previousAddress);
		}
	}
}
