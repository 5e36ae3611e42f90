/*
 * Runs the onboarding of a payment terminal on a background thread. It checks the network,
 * connects to the device and identifies it, then registers it with the server. After that it syncs
 * actions and then the device, and polls until the device identifies itself again after
 * restarting. Each stage publishes a ProcessStatus with localized text before it starts, and the
 * first failing check returns a CompletedStatus with a message, so no later stage runs. The
 * deviceData field is filled during identification and read later by reportCompletion, which runs
 * on the UI thread and hands the status, message and device data to the listener.
 */
package com.adyen.library.real.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.adyen.adyenpos.DAO.KnownDevicesDAO;
import com.adyen.adyenpos.generic.Constants;
import com.adyen.adyenpos.generic.DevicePreferences;
import com.adyen.adyenpos.transactionapi.TransactionData;
import com.adyen.adyenpos.transactionapi.emv.processing.RunIdentifyPaymentDevice;
import com.adyen.adyenpos.transactionapi.emv.processing.RunRegisterDevice;
import com.adyen.adyenpos.transactionapi.emv.processing.RunSyncAction;
import com.adyen.adyenpos.transactionapi.emv.processing.RunSyncDevice;
import com.adyen.adyenpos.transactionapi.emv.xmlmessage.todevice.IdentifyPaymentDeviceResponse;
import com.adyen.adyenpos.transactionapi.emv.xmlmessage.todevice.SyncDeviceResponse;
import com.adyen.adyenpos.transactionapi.emv.xmlmessage.topsp.RegisterDeviceResponse;
import com.adyen.adyenpos.transactionapi.emv.xmlmessage.topsp.SyncActionResponse;
import com.adyen.library.AddDeviceListener;
import com.adyen.library.AdyenLibraryInterface;
import com.adyen.library.DeviceData;
import com.adyen.library.DeviceInfo;
import com.adyen.library.R;
import com.adyen.library.ServerMode;
import com.adyen.library.exceptions.UnknownDeviceIdException;
import com.adyen.library.util.LogDiagnose;
import com.adyen.posregister.SynchroniseResponse;
import com.adyen.services.posregistersync.DiagnoseSyncRequest;
import com.adyen.transport.UrlPostClient;
import com.adyen.util.Text;

import java.io.IOException;

/**
 * Progress values pair a ProcessStatus with a localized message, and the result pairs a
 * CompletedStatus with a message; both are forwarded to the AddDeviceListener.
 */
public class DeviceRegistrationTask extends
		AsyncTask<TransactionData, Pair<AddDeviceListener.ProcessStatus, String>, Pair<AddDeviceListener.CompletedStatus, String>> {
	private final static String TAG = "adyen-lib-" + DeviceRegistrationTask.class.getSimpleName();
	private Context context;
	private DeviceInfo deviceInfo;
	/**
	 * Set only after the first identify step passes; when the task ends before that, it stays null
	 * and the listener receives null device data.
	 */
	private DeviceData deviceData;
	private AddDeviceListener listener;
	private AdyenLibraryInterface adyenLibrary;

	/**
	 * deviceData is not taken here; doInBackground builds it from the device's identify response.
	 */
	public DeviceRegistrationTask(Context context, AddDeviceListener listener, AdyenLibraryInterface adyenLibrary,
			DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
		this.context = context;
		this.listener = listener;
		this.adyenLibrary = adyenLibrary;
	}

	@Override
	protected Pair<AddDeviceListener.CompletedStatus, String> doInBackground(TransactionData... args) {

		LogDiagnose.logInfo(TAG, "Device registration task started", DiagnoseSyncRequest.EventType.BACKGROUND_PROCESS_STARTED,
				true);

		publishProgress(new Pair<AddDeviceListener.ProcessStatus, String>(AddDeviceListener.ProcessStatus.PREPARING,
				context.getString(R.string.transaction_state_device_registration_preparing)));

		// Both connectivity checks come before any device work, so an offline app fails fast with
		// ERROR_NONETWORK, and an unreachable registration URL fails with ERROR_NOROUTE.
		if (!UrlPostClient.isNetworkAvailable(context)) {
			return new Pair<AddDeviceListener.CompletedStatus, String>(
					AddDeviceListener.CompletedStatus.ERROR_NONETWORK,
					context.getString(R.string.transaction_state_device_registration_error_nonetwork));
		}
		if (!UrlPostClient.isReachable(Constants.getRegistrationUrl(), false)) {
			return new Pair<AddDeviceListener.CompletedStatus, String>(AddDeviceListener.CompletedStatus.ERROR_NOROUTE,
					context.getString(R.string.transaction_state_device_registration_error_noroute));
		}

		// Clears the flag up front, so a failure at any later stage leaves the device marked
		// unregistered; it is set back to true only after the final save succeeds.
		if (deviceInfo != null) {
			deviceInfo.setRegistered(false);
		}

		/*
		 * establish connection with the device via Bluetooth
		 */
		try {
			// A Bluetooth IOException maps to the generic ERROR status with the Bluetooth error
			// text rather than a stage-specific status.
			adyenLibrary.connectDevice(deviceInfo, true, true);
		} catch (IOException ex) {
			return new Pair<AddDeviceListener.CompletedStatus, String>(AddDeviceListener.CompletedStatus.ERROR,
					context.getString(R.string.transaction_state_error_bluetooth));
		}

		/*
		 * Identify Payment Device
		 */
		publishProgress(new Pair<AddDeviceListener.ProcessStatus, String>(AddDeviceListener.ProcessStatus.IDENTIFY,
				context.getString(R.string.transaction_state_device_registration_identify)));
		IdentifyPaymentDeviceResponse identifyPaymentDeviceResponse = RunIdentifyPaymentDevice.run(deviceInfo, context,
				false);

		// Checks run in order: a null response gives ERROR_IDENTIFY with fixed text, a set
		// errorMessage gives ERROR with that text, and any status other than IdentityProvided
		// gives ERROR_IDENTIFY with the response's own status message.
		if (identifyPaymentDeviceResponse == null) {
			LogDiagnose.logWarning(TAG, "identifyPaymentDeviceResponse = null", DiagnoseSyncRequest.EventType.BOARDING_DEVICE,
					true);
			return new Pair<AddDeviceListener.CompletedStatus, String>(AddDeviceListener.CompletedStatus.ERROR_IDENTIFY,
					context.getString(R.string.transaction_state_device_registration_error_identify));

		} else if (identifyPaymentDeviceResponse.errorMessage != null) {
			return new Pair<AddDeviceListener.CompletedStatus, String>(AddDeviceListener.CompletedStatus.ERROR,
					identifyPaymentDeviceResponse.errorMessage);

		} else if (com.adyen.posregister.IdentifyPaymentDeviceResponse.Status.IdentityProvided != identifyPaymentDeviceResponse.getStatus()) {
			LogDiagnose.logWarning(TAG,
					"status returned by the identify payment device request was "
							+ identifyPaymentDeviceResponse.getStatus(), DiagnoseSyncRequest.EventType.BOARDING_DEVICE, true);
			return new Pair<AddDeviceListener.CompletedStatus, String>(
					AddDeviceListener.CompletedStatus.ERROR_IDENTIFY, identifyPaymentDeviceResponse.getStatusMessage());
		} else if ((com.adyen.posregister.IdentifyPaymentDeviceResponse.ServerMode.LIVE_TERMINAL == identifyPaymentDeviceResponse.getServerMode() && adyenLibrary
				.getServerMode() != ServerMode.LIVE)
				|| (com.adyen.posregister.IdentifyPaymentDeviceResponse.ServerMode.DEV_OR_TEST_TERMINAL == identifyPaymentDeviceResponse
						.getServerMode() && adyenLibrary.getServerMode() == ServerMode.LIVE)) {
			LogDiagnose.logWarning(TAG,
					"The server modes of the terminal and library conflict. Terminal: "
							+ identifyPaymentDeviceResponse.getServerMode() + ", Library: "
							+ adyenLibrary.getServerMode(), DiagnoseSyncRequest.EventType.BOARDING_DEVICE, true);
			return new Pair<AddDeviceListener.CompletedStatus, String>(
					AddDeviceListener.CompletedStatus.ERROR_CONFLICTING_SERVER_MODE,
					context.getString(R.string.transaction_state_device_registration_error_conflicting_server_mode));
		}

		// Captured before registration, so the completion report carries the terminal's details
		// even when a later stage fails.
		deviceData = new DeviceData();
		deviceData.setBrand(identifyPaymentDeviceResponse.getBrand());
		deviceData.setModel(identifyPaymentDeviceResponse.getModel());
		deviceData.setSerialNumber(identifyPaymentDeviceResponse.getSerialNumber());
		deviceData.setTerminalId(identifyPaymentDeviceResponse.getTerminalId());
		deviceData.setOsVersion(identifyPaymentDeviceResponse.getOsVersion());
		deviceData.setFirmwareVersion(identifyPaymentDeviceResponse.getFirmwareVersion());
		deviceData.setSoftwareVersion(identifyPaymentDeviceResponse.getSoftwareVersion());
		deviceData.setDeviceName(identifyPaymentDeviceResponse.getDeviceName());
		deviceData.setReconciliationDate(identifyPaymentDeviceResponse.getReconciliationDate());
		deviceData.setReconciliationCount(identifyPaymentDeviceResponse.getReconciliationCount());
		deviceData.setReconciliationTotal(identifyPaymentDeviceResponse.getReconciliationTotal());
		deviceData.setReconciliationCurrency(identifyPaymentDeviceResponse.getReconciliationCurrency());
		deviceData.setLastTransactionTime(identifyPaymentDeviceResponse.getLastTransactionTime());
		deviceData.setLastTransactionStatus(identifyPaymentDeviceResponse.getLastTransactionStatus());
		deviceData.setLastTransactionReference(identifyPaymentDeviceResponse.getLastTransactionReference());

		/*
		 * Register Device Request
		 */
		{
			publishProgress(new Pair<AddDeviceListener.ProcessStatus, String>(AddDeviceListener.ProcessStatus.REGISTER,
					context.getString(R.string.transaction_state_device_registration_register)));
			RegisterDeviceResponse registerDeviceResponse = RunRegisterDevice.run(context, deviceInfo);

			if (registerDeviceResponse == null) {
				LogDiagnose.logWarning(TAG, "registerDeviceResponse = null", DiagnoseSyncRequest.EventType.BOARDING_DEVICE,
						true);
				return new Pair<AddDeviceListener.CompletedStatus, String>(
						AddDeviceListener.CompletedStatus.ERROR_REGISTER,
						context.getString(R.string.transaction_state_device_registration_error_register));
			} else {

				// A non-empty errorMessage ends the task with ERROR and passes the server's text
				// through unchanged.
				if (!Text.isEmpty(registerDeviceResponse.errorMessage)) {
					return new Pair<AddDeviceListener.CompletedStatus, String>(AddDeviceListener.CompletedStatus.ERROR,
							registerDeviceResponse.errorMessage);
				} else {
					// Both Registered and AlreadyRegistered count as success, so adding a device
					// that is already known proceeds to syncing.
					if (com.adyen.services.posregistration.RegisterDeviceResponse.RegisterDeviceStatus.AlreadyRegistered != registerDeviceResponse.getStatus()
							&& com.adyen.services.posregistration.RegisterDeviceResponse.RegisterDeviceStatus.Registered != registerDeviceResponse
									.getStatus()) {
						LogDiagnose.logWarning(TAG,
								"status returned by the register device request was "
										+ registerDeviceResponse.getStatus(), DiagnoseSyncRequest.EventType.BOARDING_DEVICE,
								true);
						return new Pair<AddDeviceListener.CompletedStatus, String>(
								AddDeviceListener.CompletedStatus.ERROR_REGISTER,
								context.getString(R.string.transaction_state_device_registration_error_register));
					}
				}
			}

		}

		/*
		 * SYNC ACTION REQUEST (PSP)
		 */
		{
			publishProgress(new Pair<AddDeviceListener.ProcessStatus, String>(AddDeviceListener.ProcessStatus.SYNCACTION,
					context.getString(R.string.transaction_state_device_registration_sync_adyen)));
			// Uses the merchant account stored in DevicePreferences; a null response or any
			// non-empty error code ends the task with ERROR_SYNCACTION.
			SyncActionResponse syncActionResponse = RunSyncAction.run(context,
					new DevicePreferences(context).getMerchantAccount());

			if (syncActionResponse == null || !Text.isEmpty(syncActionResponse.getErrorCode())) {
				LogDiagnose.logWarning(TAG, "syncActionResponse has error code or is null",
						DiagnoseSyncRequest.EventType.BOARDING_DEVICE, true);
				return new Pair<AddDeviceListener.CompletedStatus, String>(
						AddDeviceListener.CompletedStatus.ERROR_SYNCACTION,
						context.getString(R.string.transaction_state_device_registration_error_syncaction));
			}
		}

		// Becomes true only when a polling attempt sees IdentityProvided; it is checked after the
		// last response has been validated.
		boolean deviceBooted = false;

		/*
		 * SYNC DEVICE REQUEST (POS)
		 */
		{
			publishProgress(new Pair<AddDeviceListener.ProcessStatus, String>(AddDeviceListener.ProcessStatus.SYNCDEVICE,
					context.getString(R.string.transaction_state_device_registration_sync_device)));
			// Anything but a Successful status, including a null response, ends the task with
			// ERROR_SYNCDEVICE before any polling starts.
			SyncDeviceResponse syncDeviceResponse = RunSyncDevice.run(deviceInfo, context);

			if (syncDeviceResponse == null || SynchroniseResponse.SynchroniseStatus.Successful != syncDeviceResponse.getStatus()) {
				LogDiagnose.logWarning(TAG, "syncActionResponse status null or not successful",
						DiagnoseSyncRequest.EventType.BOARDING_DEVICE, true);
				return new Pair<AddDeviceListener.CompletedStatus, String>(
						AddDeviceListener.CompletedStatus.ERROR_SYNCDEVICE,
						context.getString(R.string.transaction_state_device_registration_error_syncdevice));
			}
		}

		/*
		 * VERIFY DEVICE REQUEST (POS)
		 */
		{
			publishProgress(new Pair<AddDeviceListener.ProcessStatus, String>(AddDeviceListener.ProcessStatus.VERIFY,
					context.getString(R.string.transaction_state_device_registration_verify)));

			// Holds the response of the last attempt that returned; it stays null if every attempt
			// threw or returned null.
			IdentifyPaymentDeviceResponse identifyPaymentDeviceResponse2 = null;
			// poll up to 10 times, waiting 10 seconds between attempts, until the device has restarted
			int counter = 0;
			// counter++ < 10 allows at most 10 attempts. A miss is followed by a 10000 ms sleep,
			// including after the last attempt, so waiting can reach about 100 s plus call time. A
			// throw skips that attempt's sleep, and the loop keeps going, except an interrupt
			// (cancel), which ends the polling.
			while (counter++ < 10) {
				try {
					identifyPaymentDeviceResponse2 = RunIdentifyPaymentDevice.runAfterRestart(deviceInfo, context, false, false, true);
					if (identifyPaymentDeviceResponse2 != null
							&& com.adyen.posregister.IdentifyPaymentDeviceResponse.Status.IdentityProvided == identifyPaymentDeviceResponse2
									.getStatus()) {
						deviceBooted = true;
						LogDiagnose.logWarning(TAG,
								"device has succesfully restarted and has been found "
										+ "status returned by the identify payment device request was "
										+ identifyPaymentDeviceResponse.getStatus(),
								DiagnoseSyncRequest.EventType.BOARDING_DEVICE, true);
						break;
					} else {
						Thread.sleep(10000);
					}
				} catch (Throwable t) {
					LogDiagnose.logException(TAG, "error while searching for device ", t, true);
					if (t instanceof InterruptedException) {
						// Catching the exception clears the thread's interrupt flag, so it is set
						// again here to keep the cancellation visible.
						Thread.currentThread().interrupt();
						break;
					}
				}
				// Logged after each miss and after each non-interrupt throw, but not after the
				// successful attempt, which breaks out of the loop first.
				LogDiagnose.logWarning(TAG, "device has not yet been restarted",
						DiagnoseSyncRequest.EventType.BOARDING_DEVICE, true);
			}

			// The last polled response decides the outcome: null gives ERROR_VERIFY, a set
			// errorMessage gives ERROR, and a wrong status gives ERROR_VERIFY with the response's
			// status message.
			if (identifyPaymentDeviceResponse2 == null) {
				LogDiagnose.logWarning(TAG, "identifyPaymentDeviceResponse2 = null",
						DiagnoseSyncRequest.EventType.BOARDING_DEVICE, true);
				return new Pair<AddDeviceListener.CompletedStatus, String>(
						AddDeviceListener.CompletedStatus.ERROR_VERIFY,
						context.getString(R.string.transaction_state_device_registration_error_identify));

			} else if (identifyPaymentDeviceResponse2.errorMessage != null) {
				return new Pair<AddDeviceListener.CompletedStatus, String>(AddDeviceListener.CompletedStatus.ERROR,
						identifyPaymentDeviceResponse2.errorMessage);

			} else if (com.adyen.posregister.IdentifyPaymentDeviceResponse.Status.IdentityProvided != identifyPaymentDeviceResponse2.getStatus()) {
				LogDiagnose.logWarning(TAG,
						"status returned by the identify payment device request was "
								+ identifyPaymentDeviceResponse2.getStatus(), DiagnoseSyncRequest.EventType.BOARDING_DEVICE,
						true);
				return new Pair<AddDeviceListener.CompletedStatus, String>(
						AddDeviceListener.CompletedStatus.ERROR_VERIFY, identifyPaymentDeviceResponse2.getStatusMessage());
			}

			// device did not respond in some way
			if (!deviceBooted) {
				LogDiagnose.logWarning(TAG, "device not found!", DiagnoseSyncRequest.EventType.BOARDING_DEVICE, true);
				return new Pair<AddDeviceListener.CompletedStatus, String>(
						AddDeviceListener.CompletedStatus.ERROR_VERIFY,
						context.getString(R.string.transaction_state_device_registration_error_verify));
			}

			/*
			 * trigger a config check
			 */
			if (adyenLibrary != null) {
				// Runs only once the device has been verified after its restart.
				adyenLibrary.checkConfigUpdateAvailable();
			}
			
			/*
			 * store the latest device information in the local db
			 */
			try {
				// Saved under the terminal id from the first identify step. The registered and
				// default flags and the library's default device are set only if the save does not
				// throw; after an UnknownDeviceIdException the flags stay as they were, but the
				// task still returns OK.
				KnownDevicesDAO.getInstance().saveDevice(deviceInfo, deviceData.getTerminalId());				
				deviceInfo.setRegistered(true);
				deviceInfo.setDefaultDevice(true);
				adyenLibrary.setDefaultDeviceInfo(deviceInfo);
			} catch (UnknownDeviceIdException ex) {
				LogDiagnose.logException(TAG, "Should not have gotten here", ex, true);
			}
			
			/*
			 * return success
			 */
			return new Pair<AddDeviceListener.CompletedStatus, String>(AddDeviceListener.CompletedStatus.OK,
					context.getString(R.string.transaction_state_device_registration_ok));
		}
	}

	@Override
	protected void onPostExecute(Pair<AddDeviceListener.CompletedStatus, String> param) {
		// Runs on the UI thread once doInBackground returns; all of the listener calls happen
		// there.
		reportCompletion(param);
	}

	@Override
	protected void onProgressUpdate(Pair<AddDeviceListener.ProcessStatus, String>... values) {
		reportProgress(values);
	}

	protected void reportCompletion(Pair<AddDeviceListener.CompletedStatus, String> param) {
		LogDiagnose.logInfo(TAG, "Device registration task completed",
				DiagnoseSyncRequest.EventType.BACKGROUND_PROCESS_COMPLETED, true);

		LogDiagnose.logInfo(TAG, String.format("addDeviceListener.onAddDeviceComplete: %s, %s, %s", param.first, param.second,
				deviceData), DiagnoseSyncRequest.EventType.BOARDING_DEVICE, true);

		// For OK, a freshly loaded success string is sent instead of param.second; any other
		// status passes its own message through. Both branches send the deviceData field, which
		// may be null.
		switch (param.first) {
		case OK:
			if (listener != null) {
				listener.onAddDeviceComplete(AddDeviceListener.CompletedStatus.OK,
						context.getString(R.string.transaction_state_device_registration_ok), deviceData);
			}
			break;

		default:
			if (listener != null) {
				listener.onAddDeviceComplete(param.first, param.second, deviceData);
			}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	protected void reportProgress(Pair<AddDeviceListener.ProcessStatus, String>... values) {
		// only the first progress update is forwarded to the listener
		if (listener != null) {
			// Every publishProgress call in this class passes exactly one pair, so values[0] is
			// the only entry.
			listener.onProgress(values[0].first, values[0].second);
		}
	}

}
