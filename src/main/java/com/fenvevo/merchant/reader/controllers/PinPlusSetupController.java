/*
 * Runs the setup of a PIN+ family card reader and publishes one outcome on the module event bus.
 * startDeviceScan either detects the reader at once or starts a Bluetooth Smart scan after a
 * location-services check, and onBtSmartDeviceSelected then detects the chosen device. While
 * detecting, the controller is registered on the bus, and its main-thread handlers move from
 * reader ready to device info to a sticky CardReaderConnectionResultEvent, with one retry after an
 * error or not-found. mPinPlusReaderDevice, mCardReaderDeviceInfo and mHasRetriedDetection carry
 * state between these handlers; setConnectionMode and setActivityReference feed the retry and the
 * location check.
 */
package com.fenvevo.merchant.reader.controllers;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.bluetooth.ScannedCardReaderDevice;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderDeviceInfoEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.reader.events.CardReaderConnectionResultEvent;
import com.fenvevo.merchant.reader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.reader.events.CardReaderResultEvent;
import com.fenvevo.merchant.reader.events.PinPlusConnectionRetryEvent;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.location.LocationManager;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;
import com.fenvevo.merchant.reader.tracking.ReaderMonitoringTracking;
import com.fenvevo.reader.core.Devices.CardReaderDevice;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.Reader;
import com.fenvevo.reader.core.model.ReaderType;
import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PinPlusSetupController {

    @Inject
    protected ReaderCoreManager mReaderCoreManager;

    @Inject
    ReaderConfigurationModel mReaderConfigurationModel;

    /**
     * Set only by onCardReaderReady and cleared by forgetDevice. onCardReaderDeviceInfo reads it,
     * so the ready event must come before the info event.
     */
    public PinPlusReaderDevice mPinPlusReaderDevice;

    /**
     * Held weakly so the controller does not keep a finished Activity alive; when it was never set
     * or has been collected, the location check gets a null activity.
     */
    private WeakReference<Activity> mActivityReference;

    /**
     * The only message code sent to either handler, so hasMessages and removeMessages on it affect
     * just the pending timeout and leave posted runnables alone.
     */
    private static final int TIMEOUT_MESSAGE = 0;
    /**
     * 15 seconds for the location-status listener to answer before setup fails with
     * LOCATION_DISABLED.
     */
    private static final long LOCATION_STATUS_RESPONSE_TIMEOUT_MS = 15000;

    /**
     * Allows at most one detection retry: it is set by the first detection error and reset by the
     * second error and by every reported result.
     */
    private boolean mHasRetriedDetection;
    private CardReaderDeviceInfo mCardReaderDeviceInfo;

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so the
     * controller must be created on a thread that has one, normally the main thread.
     */
    private final Handler mDetectionTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        }
    };

    private final Handler mLocationTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            reportFailure(CardReaderResultEvent.Result.LOCATION_DISABLED);
        }
    };

    @Inject
    protected BluetoothHelper mBluetoothHelper;

    @Inject
    CardReaderHelper mCardReaderHelper;

    @Inject
    ReaderPreferencesManager mReaderPreferencesManager;

    @Inject
    ReaderQualityIndicatorEventHandler mQualityEventHandler;

    @Inject
    LocationManager mLocationManager;
    /**
     * Stays null until onBtSmartDeviceSelected sets it to false, so isPinPlusLiteSelected can
     * return null.
     */
    private Boolean mIsPinPlusLiteSelected;

    @Inject
    AirUsbDiscoveryController mAirUsbDiscoveryController;

    @Inject
    CardReaderBTSmartDiscoveryController mCardReaderBTSmartDiscoveryController;
    private ConnectionMode mConnectionMode;
    /**
     * Records the type of the device picked in a Bluetooth Smart scan. Only
     * isAirTroubleshootingEnabled reads it.
     */
    private Reader.Type mSelectedReaderType;

    @Inject
    AnalyticsTracker mAnalyticsTracker;

    @Inject
    public PinPlusSetupController() {
        // Injects its own fields here, so a controller built with plain new is usable without
        // going through the factory.
        ReaderModuleCoreState.Instance().inject(this);
    }

    /**
     * Forgets any previous device and clears mCardReaderDeviceInfo, so isDeviceFound stays false
     * until this run receives new device info. A saved PIN+ family reader skips scanning.
     */
    public void startDeviceScan(final ReaderType readerType, final ConnectionMode connectionMode, final boolean isPinPlusFamilyReaderSaved) {
        mReaderCoreManager.forgetDevice();
        mQualityEventHandler.start();
        mCardReaderDeviceInfo = null;

        if (isPinPlusFamilyReaderSaved) {
            startCardReaderDetection(readerType, connectionMode);
            return;
        }

        switch (connectionMode) {
            case BLUETOOTH_SMART:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // BLE scanning needs location services; fail with LOCATION_DISABLED if no answer arrives in time
                    final Activity activity = mActivityReference != null ? mActivityReference.get() : null;
                    // The timeout is queued before the check is posted, so whichever comes first
                    // wins. If the timeout fires first, it reports failure and the listener then
                    // finds no pending message and does nothing.
                    mLocationTimeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, LOCATION_STATUS_RESPONSE_TIMEOUT_MS);
                    mLocationTimeoutHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLocationManager.areLocationServicesEnabled(new LocationManager.LocationStatusListener() {
                                @Override
                                public void onStatus(boolean isEnabled, boolean ignored) {
                                    // The pending message doubles as a "not yet decided" flag. A
                                    // late answer after a timeout, or after unregister removed the
                                    // message, is ignored.
                                    if (mLocationTimeoutHandler.hasMessages(TIMEOUT_MESSAGE)) {
                                        mLocationTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
                                        if (!isEnabled) {
                                            reportFailure(CardReaderResultEvent.Result.LOCATION_DISABLED);
                                        } else {
                                            mCardReaderBTSmartDiscoveryController.startScan(readerType);
                                            ReaderMonitoringTracking.trackScanStartedSetup(mAnalyticsTracker);
                                        }
                                    }
                                }
                            }, activity);
                        }
                    });
                } else {
                    // Before API 23 the scan starts without checking location services.
                    mCardReaderBTSmartDiscoveryController.startScan(readerType);
                    ReaderMonitoringTracking.trackScanStartedSetup(mAnalyticsTracker);
                }
                break;
            case CABLE:
                startCardReaderDetection(readerType, connectionMode);
                break;
            default:
                // Any connection mode other than BLUETOOTH_SMART and CABLE is rejected.
                throw new IllegalStateException("Unknown connection mode " + connectionMode);
        }
    }


    private void startCardReaderDetection(final ReaderType readerType, final ConnectionMode connectionMode) {
        // Registration comes first so that the bus events caused by detectCardReader reach the
        // @Subscribe handlers. A repeated call only logs a warning.
        register();
        if (com.fenvevo.reader.core.CardReaderHelper.isAirFamilyCheckoutPreference(readerType)) {
            // Run a short Bluetooth discovery, cancel it, then detect the reader after a brief pause
            mDetectionTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothHelper.cancelDiscovery();
                    mDetectionTimeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mReaderCoreManager.detectCardReader(connectionMode);
                        }
                    }, 500);
                }
            }, 1000);
            mBluetoothHelper.startDiscovery();
        } else {
            mReaderCoreManager.detectCardReader(connectionMode);
        }
    }


    /**
     * Saves the scanned device as the current reader, drops any previous device, then detects over
     * Bluetooth Smart. The reader type comes from the configuration model, not from the scanned
     * device.
     */
    public void onBtSmartDeviceSelected(final ScannedCardReaderDevice device) {
        mIsPinPlusLiteSelected = false;
        mSelectedReaderType = device.getReaderType();
        mReaderPreferencesManager.setReader(new Reader(device.getReaderType(), device.getAddress(), device.getName(), device.getServiceUUID(), null));
        forgetDevice();
        startCardReaderDetection(getReaderType(), ConnectionMode.BLUETOOTH_SMART);
    }

    public Boolean isPinPlusLiteSelected() {
        return mIsPinPlusLiteSelected;
    }

    public void onAirUsbSelected() {
        mAirUsbDiscoveryController.discover();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderError(final CardReaderErrorEvent errorEvent) {
        // An error with no ready device fails at once without using the retry; otherwise it takes
        // the retry path.
        if (mPinPlusReaderDevice == null) {
            Log.e("Unexpected event" + errorEvent);
            reportFailure(CardReaderResultEvent.Result.FAILURE);
            return;
        }
        onDetectionError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderReady(final CardReaderReadyEvent cardReaderReadyEvent) {
        final CardReaderDevice device = cardReaderReadyEvent.getDevice();
        if (device instanceof PinPlusReaderDevice) {
            mPinPlusReaderDevice = (PinPlusReaderDevice) device;
            // Asks the reader for its info; the answer arrives as a CardReaderDeviceInfoEvent,
            // handled by onCardReaderDeviceInfo.
            mPinPlusReaderDevice.deviceInfo();
        } else {
            Log.e("Not a PIN+ device");
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderDeviceInfo(final CardReaderDeviceInfoEvent cardReaderDeviceInfoEvent) {
        try {
            mCardReaderDeviceInfo = mPinPlusReaderDevice.getDeviceInfo();
            // Stores the firmware version before deciding the outcome. A parse failure skips this
            // and ends setup as FAILURE.
            mReaderPreferencesManager.setSavedReaderMainSoftwareVersion(mCardReaderDeviceInfo.getFirmwareVersionString());
        } catch (CardReaderParseErrorException e) {
            Log.e("Error parsing device, probably in protected mode");
            reportFailure(CardReaderResultEvent.Result.FAILURE);
            return;
        }

        // For a saved PIN+ family reader whose isBornDevice() is false, the default message is
        // shown and no result is reported here, leaving the outcome to onCardReaderResponse.
        if (mCardReaderHelper.isPinPlusFamilyReaderSaved(mReaderPreferencesManager) && !mPinPlusReaderDevice.getPinPlusDeviceInfo().isBornDevice()) {
            mReaderCoreManager.showDefaultMessageOnPinPlusDevice();
        } else {
            reportConnectionResult(CardReaderResultEvent.Result.SUCCESS, mCardReaderDeviceInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderResponse(final CardReaderResponseEvent cardReaderResponseEvent) {
        // Success needs device info from this run; a response that arrives before
        // onCardReaderDeviceInfo stored it counts as failure.
        if (isDeviceFound()) {
            reportConnectionResult(CardReaderResultEvent.Result.SUCCESS, mCardReaderDeviceInfo);
        } else {
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderNotFound(final CardReaderNotFoundEvent cardReaderNotFoundEvent) {
        onDetectionError();
    }

    /**
     * Example: the first not-found posts a retry event, closes the quality event as failure and
     * restarts detection with mConnectionMode. A second error then resets the flag and reports
     * FAILURE.
     */
    private void onDetectionError() {
        Log.e("onDetectionError()");
        if (mHasRetriedDetection) {
            Log.e("Retried already, giving up");
            mHasRetriedDetection = false;
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        } else {
            reportRetry();
            mHasRetriedDetection = true;
            finishQualityIndicatorEvent(CardReaderResultEvent.Result.FAILURE);
            // Drops the delayed discovery and detect runnables from the previous attempt, so that
            // detectCardReader does not run twice.
            mDetectionTimeoutHandler.removeCallbacksAndMessages(null);
            startCardReaderDetection(getReaderType(), mConnectionMode);
        }
    }

    private boolean isDeviceFound() {
        return mCardReaderDeviceInfo != null;
    }

    public CardReaderDeviceInfo getCardReaderDeviceInfo() {
        return mCardReaderDeviceInfo;
    }

    public void forgetDevice() {
        mReaderCoreManager.forgetDevice();
        mPinPlusReaderDevice = null;
    }

    private void reportFailure(final CardReaderResultEvent.Result result) {
        // The device is dropped before the result goes out, so listeners never see a failed device
        // still held here.
        forgetDevice();
        reportConnectionResult(result, null);
    }

    private void reportConnectionResult(final CardReaderResultEvent.Result result, final CardReaderDeviceInfo cardReaderDeviceInfo) {
        // Unregistering first stops further reader events from changing the result after it is
        // published.
        unregister();
        // A result ends this setup, so the next one gets its own detection retry.
        mHasRetriedDetection = false;
        // Posted sticky so that a subscriber registering after setup ends still receives the last
        // result.
        ReaderModuleCoreState.getBus().postSticky(new CardReaderConnectionResultEvent(result, cardReaderDeviceInfo));
        finishQualityIndicatorEvent(result);
    }

    private void reportRetry() {
        unregister();
        // Unregistering here is undone when onDetectionError calls startCardReaderDetection
        // straight afterwards. The retry event is not sticky, so only current subscribers see it.
        ReaderModuleCoreState.getBus().post(new PinPlusConnectionRetryEvent());
    }

    private void finishQualityIndicatorEvent(final CardReaderResultEvent.Result result) {
        // Every outcome closes the quality event with one of two tags, chosen only by
        // result.isSuccess().
        if (result.isSuccess()) {
            mQualityEventHandler.finishAndSend("pinplus#setup#success");
        } else {
            mQualityEventHandler.finishAndSend("pinplus#setup#failure");
        }
    }

    public void register() {
        try {
            ReaderModuleCoreState.getBus().register(this);
        } catch (EventBusException e) {
            Log.w("PinPlusSetupController already registered on bus");
        }
    }

    public void unregister() {
        ReaderModuleCoreState.getBus().unregister(this);
        // Only TIMEOUT_MESSAGE is removed; runnables posted by startCardReaderDetection stay
        // queued.
        mDetectionTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
        mLocationTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
    }

    public void abortBtScan(final CardReaderBTSmartDiscoveryController.ScanAbortListener scanAbortListener) {
        mCardReaderBTSmartDiscoveryController.abortScan(scanAbortListener);
    }

    public ReaderType getReaderType() {
        // Reads the selection from the configuration model on each call, so it follows later
        // changes to that model.
        return mReaderConfigurationModel.getSelectedReaderType();
    }

    public ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    public void setConnectionMode(ConnectionMode connectionMode) {
        mConnectionMode = connectionMode;
    }

    public void setActivityReference(Activity activity) {
        mActivityReference = new WeakReference<>(activity);
    }

    public boolean isAirTroubleshootingEnabled() {
        // All three must hold: Air selected in configuration, an Air reader saved, and Air picked
        // in the last Bluetooth Smart selection.
        return mCardReaderHelper.isAirSelected(mReaderConfigurationModel)
                && mCardReaderHelper.isAirReaderSaved(mReaderPreferencesManager)
                && mSelectedReaderType == Reader.Type.AIR;
    }

    public void forgetSelectedReaderType() {
        // With the type cleared, isAirTroubleshootingEnabled returns false until another device is
        // selected.
        mSelectedReaderType = null;
    }
}
