/*
 * Searches for card readers over Bluetooth LE in rounds of up to 3 seconds on a private
 * "BT-Scanner" thread, while subclasses do the radio calls in start() and stop(). startScan and
 * stopScan must run on the main thread; they post MSG_START and MSG_STOP to the worker thread.
 * Subclass results arrive as MSG_NEW_RESULT and collect in mDevices. When a round ends through its
 * timeout or abortScan, onScanStopped either hands the sorted devices to the callback or starts
 * another round, for at most five rounds.
 */
package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.reporting.CrashTracker;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;
import com.fenvevo.merchant.reader.tracking.ReaderMonitoringTracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

@SuppressWarnings("deprecation")
public abstract class BaseBtSmartScanner implements Handler.Callback, BtSmartScanner, BtSmartScanner.ScanStopListener {
    private static final int MSG_START = 1;
    private static final int MSG_NEW_RESULT = 2;
    private static final int MSG_STOP = 3;

    /**
     * With no reader in range, each round ends at its 3000 ms timeout, so the callback gets an
     * empty list after five rounds, about 15 seconds.
     */
    private static final int MAX_SCAN_ATTEMPTS = 5;
    private static final int SCAN_PERIOD = 3000;
    /**
     * Results weaker than this are dropped: an RSSI of -90 is ignored, while -85 is kept.
     */
    private static final int RSSI_THRESHOLD = -85;

    protected List<UUID> mServicesUuids;
    protected String mPreviousAddress;

    /**
     * Devices gathered across all rounds of one search; cleared when results are delivered or when
     * an outside caller stops the scan.
     */
    private final Set<ScannedCardReaderDevice> mDevices = new HashSet<>();
    /**
     * Rounds finished in the current search; compared with MAX_SCAN_ATTEMPTS and reset to 0
     * together with mDevices.
     */
    private int mScanCount;

    private Handler mHandler;
    private Handler mTimeoutHandler;
    protected BtSmartScanner.Callback mCallback;
    private ScanStopListener mScanStopListener;
    private BluetoothReceiver mBluetoothReceiver;
    private HandlerThread mHandlerThread;
    private boolean mIsScanning;
    private boolean mIsAborted;

    @Inject
    CrashTracker mCrashTracker;

    @Inject
    AnalyticsTracker mAnalyticsTracker;

    protected BluetoothAdapter mBluetoothAdapter;

    protected BaseBtSmartScanner(List<UUID> servicesUuid, String previousAddress) {
        mServicesUuids = servicesUuid;
        mPreviousAddress = previousAddress;
        // The adapter comes from the system BluetoothManager of the module's context, and
        // subclasses use it in start() and stop(); injection here sets the trackers before any
        // scan.
        BluetoothManager manager = (BluetoothManager) ReaderModuleCoreState
                .Instance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();
        ReaderModuleCoreState.Instance().inject(this);
    }

    @Override
    public synchronized void startScan(BtSmartScanner.Callback callback) {
        ensureMainThread();
        if (mIsScanning) {
            Log.w("Scanning already in progress");
            return;
        }

        Log.dAndCrashTracker("Starting bluetooth scanning");
        // mIsScanning is set under the lock before anything is posted, so a handleStop running on
        // the worker sees the restart and keeps the thread alive.
        mIsScanning = true;
        mCallback = callback;
        // A thread whose stop is still queued is kept, so that stop is handled before this start.
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            mHandlerThread = new HandlerThread("BT-Scanner");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper(), this);
        }
        // Created on the main thread, so the timeout runs there and may call stopScan, which
        // rejects any other thread.
        mTimeoutHandler = new Handler();
        mIsAborted = false;
        installTimeout();

        // If Bluetooth is turned off during the scan, BluetoothReceiver aborts the round and keeps
        // whatever was found.
        registerBluetoothReceiver();
        mHandler.obtainMessage(MSG_START, callback).sendToTarget();
    }

    @Override
    public synchronized void stopScan(BtSmartScanner.ScanStopListener listener) {
        ensureMainThread();
        // Stopping an idle scanner still calls the listener at once, so a caller waiting for it
        // still gets its call.
        if (!mIsScanning) {
            Log.dAndCrashTracker("Scanning already stopped");
            listener.onScanStopped();
            return;
        }
        Log.dAndCrashTracker("Stopping bluetooth scanning");
        mIsScanning = false;
        mScanStopListener = listener;

        unregisterBluetoothReceiver();

        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            Log.dAndCrashTracker("BT-Scanner randomly died");
            listener.onScanStopped();
        } else {
            // The current timeout handler travels with the message, so handleStop clears this
            // scan's timeout even if a later startScan has replaced the field by then.
            mHandler.obtainMessage(MSG_STOP, mTimeoutHandler).sendToTarget();
        }
    }

    /**
     * Runs on the main thread as the listener for stops the scanner makes itself (timeout or
     * abort); a null mCallback means results were already delivered, so later stops do nothing.
     */
    @Override
    public void onScanStopped() {
        if (mCallback == null) {
            return;
        }

        Log.dAndCrashTracker("onScanStopped()");
        mScanCount++;
        // Example: a reader found in round 2 ends the search at that round's timeout with
        // mScanCount 2; with nothing found, rounds repeat until the count reaches 5.
        if (mIsAborted || !mDevices.isEmpty() || mScanCount == MAX_SCAN_ATTEMPTS) {
            final StringBuilder sb = new StringBuilder();
            sb.append("After ").append(mScanCount).append(" scan attempts, ").append(mDevices.size()).append(" devices were found");

            if (mScanCount == MAX_SCAN_ATTEMPTS) {
                ReaderMonitoringTracking.trackMaxScanAttemptsReached(mAnalyticsTracker, mScanCount, mDevices.size(), mIsAborted);
            }

            // The set is copied into a list and sorted by ScannedCardReaderDevice's natural order
            // before it is handed over.
            final List<ScannedCardReaderDevice> devices = new ArrayList<>(mDevices);
            Collections.sort(devices);

            mCallback.onScanResult(devices);

            // Resetting the callback, counter and set makes the next search begin at round 0 and
            // turns later stops into no-ops.
            mCallback = null;
            mScanCount = 0;
            mDevices.clear();
        } else {
            // The next round reuses the same callback; this call runs on the main thread, which
            // startScan requires.
            startScan(mCallback);
        }
    }

    private void installTimeout() {
        final Runnable timeoutCallback = new Runnable() {
            @Override
            public void run() {
                // The check skips a timeout that fires after the scan was already stopped some
                // other way.
                if (mIsScanning) {
                    Log.dAndCrashTracker("Bluetooth scan timeout");
                    stopScan(BaseBtSmartScanner.this);
                }
            }
        };

        mTimeoutHandler.postDelayed(timeoutCallback, SCAN_PERIOD);
    }

    private void ensureMainThread() {
        // startScan and stopScan both call this, so their changes to the scan state happen only on
        // the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from main thread");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.dAndCrashTracker("handleMessage: " + translateMessage(msg.what));
        switch (msg.what) {
            case MSG_START:
                start();
                return true;
            case MSG_NEW_RESULT:
                handleNewResult((ScannedCardReaderDevice) msg.obj);
                return true;
            case MSG_STOP:
                handleStop((Handler) msg.obj);
                return true;
            default:
                return false;
        }
    }

    private String translateMessage(int what) {
        switch (what) {
            case MSG_START:
                return "MSG_START";
            case MSG_NEW_RESULT:
                return "MSG_NEW_RESULT";
            case MSG_STOP:
                return "MSG_STOP";
            default:
                throw new IllegalStateException("unknown message: " + what);
        }
    }

    protected abstract void start();

    protected abstract void stop();

    protected void onNewResult(BluetoothDevice device, int rssi, UUID serviceUUID) {
        // Results arriving after stopScan are dropped here rather than queued to the worker.
        if (mIsScanning) {
            final ScannedCardReaderDevice scannedDevice = new ScannedCardReaderDevice(device.getName(), device.getAddress(), serviceUUID, rssi);
            mHandler.obtainMessage(MSG_NEW_RESULT, scannedDevice).sendToTarget();
        }
    }

    private void handleNewResult(ScannedCardReaderDevice scannedDevice) {
        if (null == scannedDevice.getName() || null == scannedDevice.getAddress())  {
            Log.e("Device information incomplete");
            return;
        }
        if (scannedDevice.getRssi() < RSSI_THRESHOLD) {
            final StringBuilder sb = new StringBuilder();
            sb.append("PIN+ signal below threshold for ");
            sb.append(scannedDevice.getName()).append('/').append(scannedDevice.getAddress());
            sb.append(" with ").append(scannedDevice.getRssi());
        } else {
            // add returns false for a device already in the set, so a reader seen in several
            // rounds is kept once, as judged by ScannedCardReaderDevice's equality.
            if (mDevices.add(scannedDevice)) {
                final StringBuilder sb = new StringBuilder();
                sb.append("Card reader detected: ");
                sb.append(scannedDevice.getName()).append('/').append(scannedDevice.getAddress());
                sb.append(" - RSSI ").append(scannedDevice.getRssi());
                sb.append("- UUID ").append(scannedDevice.getServiceUUID());
            } else {
                final StringBuilder sb = new StringBuilder();
                sb.append(scannedDevice.getName()).append('/').append(scannedDevice.getAddress());
                sb.append(" already detected, ignoring");
            }
        }
    }

    private synchronized void handleStop(Handler timeoutHandler) {
        Log.dAndCrashTracker("handleStop()");
        // Pending timeouts and queued messages are cleared first, so no stale result or timeout
        // runs after the handlers are set to null. A scan started again before this stop was
        // handled keeps its handlers, its queued start and this thread.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (!mIsScanning) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
            mTimeoutHandler = null;
        }
        // A caller's own listener ends the scan, so the next startScan begins again at round 0
        // with an empty set.
        if (mScanStopListener != this) {
            mScanCount = 0;
            mDevices.clear();
        }
        stop();

        final Runnable stopListenerCallback = new Runnable() {
            @Override
            public void run() {
                mScanStopListener.onScanStopped();
                mScanStopListener = null;
            }
        };

        // The listener is called on the main thread, which lets onScanStopped call startScan for
        // the next round.
        new Handler(Looper.getMainLooper()).post(stopListenerCallback);
        if (!mIsScanning) {
            // The thread is quit only when no new scan began; quitting discards anything still
            // queued on it.
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    protected void registerBluetoothReceiver() {
        mBluetoothReceiver = new BluetoothReceiver();

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        ReaderModuleCoreState.Instance().getContext().registerReceiver(mBluetoothReceiver, filter);
    }

    protected void unregisterBluetoothReceiver() {
        // Paired with registerBluetoothReceiver: each startScan registers a new receiver, and each
        // stop of a running scan removes it.
        ReaderModuleCoreState.Instance().getContext().unregisterReceiver(mBluetoothReceiver);
        mBluetoothReceiver = null;
    }

    protected void abortScan() {
        Log.dAndCrashTracker("Aborting the scanning and returning any result found so far");
        // mIsAborted makes onScanStopped deliver the devices found so far instead of starting
        // another round.
        mIsAborted = true;
        stopScan(this);
    }

    /**
     * Registered without a handler, so broadcasts arrive on the main thread and abortScan's call
     * to stopScan passes the main-thread check.
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                return;
            }

            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Only STATE_OFF and STATE_TURNING_OFF abort the scan; other states are ignored, and
            // so is a missing extra, which reads as ERROR.
            if (state != BluetoothAdapter.STATE_OFF && state != BluetoothAdapter.STATE_TURNING_OFF) {
                return;
            }

            Log.dAndCrashTracker("Bluetooth was turned off while scanning");
            abortScan();
        }
    }
}
