/*
 * Scans for Bluetooth LE devices through the platform BluetoothLeScanner, implementing the start
 * and stop hooks of BaseBtSmartScanner. start() runs a low-latency scan filtered either by the
 * last known address or by the service UUIDs. Its callback passes each device, RSSI and first
 * advertised service UUID to onNewResult. If the platform cannot register the scan, the scanner
 * stops, toggles Bluetooth once and restarts; other failures abort the scan. stop() ends the scan
 * that the last start() registered.
 */
package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

public class ModernBtSmartScanner extends BaseBtSmartScanner {

    private ScanCallback mScanCallback;
    private BluetoothLeScanner mLeScanner;
    private BluetoothHelper mBluetoothHelper;
    /**
     * Set when the recovery toggle begins and never cleared in this class, so each scanner
     * instance tries the toggle at most once.
     */
    private boolean mIsBluetoothToggled;
    @Inject BluetoothStateChangeHelper mBluetoothStateChangeHelper;

    @Inject
    public ModernBtSmartScanner(BluetoothHelper bluetoothHelper, List<UUID> serviceUuids,
            String previousAddress) {
        super(serviceUuids, previousAddress);
        ReaderModuleCoreState.Instance().inject(this);
        mBluetoothHelper = bluetoothHelper;
    }

    @Override protected void start() {
        Log.dAndCrashTracker("start()");
        // A missing adapter or any state other than STATE_ON returns early and leaves mLeScanner
        // untouched, so stop() can later find it null.
        if (!isAdapterOn()) {
            Log.dAndCrashTracker("Adapter is off when trying to start scanning. Skipping. "
                    + "Adapter is null=" + (mBluetoothAdapter == null));
            if (mBluetoothAdapter != null) {
                Log.dAndCrashTracker("Adapter state=" + mBluetoothAdapter.getState());
            }
            return;
        }
        mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

        ScanSettings settings = new ScanSettings.Builder().setScanMode(
                ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        List<ScanFilter> filters = new ArrayList<>();
        // A known previous address limits the scan to that one device, and the UUID filters are
        // then not built. Without an address, a device advertising any one of the service UUIDs
        // matches, because the platform reports a result when any filter in the list matches.
        if (mPreviousAddress != null) {
            filters.add(new ScanFilter.Builder().setDeviceAddress(mPreviousAddress).build());
        } else {
            for (UUID uuid : mServicesUuids) {
                ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid))
                        .build();
                filters.add(filter);
            }
        }
        mScanCallback = new ScanCallback() {

            @Override public void onScanResult(int callbackType, ScanResult result) {
                // Records with no advertised service UUIDs are dropped; otherwise only the first
                // UUID in the record is reported.
                if (result.getScanRecord().getServiceUuids() == null) {
                    return;
                }
                onNewResult(result.getDevice(), result.getRssi(),
                        result.getScanRecord().getServiceUuids().get(0).getUuid());
            }

            @Override public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    if (result.getScanRecord().getServiceUuids() == null) {
                        continue;
                    }
                    onNewResult(result.getDevice(), result.getRssi(),
                            result.getScanRecord().getServiceUuids().get(0).getUuid());
                }
            }

            @Override public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.dAndCrashTracker("onScanFailed() " + errorCode);
                // Registration failure triggers recovery only on its first occurrence. A repeat
                // after the toggle falls through to abortScan() like any other error code.
                if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED
                        && !mIsBluetoothToggled) {

                    Log.dAndCrashTracker(
                            "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED - " + "BT stack is "
                                    + "broken");
                    stopScan(new BtSmartScanner.ScanStopListener() {

                        @Override public void onScanStopped() {
                            Log.dAndCrashTracker("Toggling the bluetooth and trying to "
                                    + "recover");
                            // Set before toggling, so a registration failure from the restarted
                            // scan aborts instead of toggling again.
                            mIsBluetoothToggled = true;
                            mBluetoothStateChangeHelper.toggleBluetooth(mBluetoothHelper,
                                    new BluetoothStateChangeHelper.Callback() {
                                        @Override public void onComplete() {
                                            // Restarts through startScan with the base class's
                                            // mCallback, so results keep going to the same
                                            // listener.
                                            startScan(mCallback);
                                        }
                                    });
                        }
                    });
                } else {
                    Log.dAndCrashTracker("Scan failed for unknown reason");
                    abortScan();
                }
            }
        };

        mLeScanner.startScan(filters, settings, mScanCallback);
    }

    @Override protected void stop() {
        Log.dAndCrashTracker("stop()");
        if (!isAdapterOn()) {
            Log.w("Adapter was turned off while scanning. Skipping.");
            return;
        }

        // A null scanner with the adapter on means start() returned early or never ran. The
        // NullPointerException is only logged to the crash tracker and is not thrown.
        if (mLeScanner == null) {
            Log.dAndCrashTracker("Trying to stop scan but adapter was turned off when trying to"
                    + " start " + "scanning. Nothing to stop. Returning.");
            mCrashTracker.logException(new NullPointerException("BtAdapterOnAndScannerNullStopScan"));
            return;
        }

        mLeScanner.stopScan(mScanCallback);
        // Dropped after stopping, so the next start() registers a fresh callback.
        mScanCallback = null;
    }

    private boolean isAdapterOn() {
        return mBluetoothAdapter != null && mBluetoothAdapter.getState()
                == BluetoothAdapter.STATE_ON;
    }
}
