/*
 * Uploads the transaction logs of payments stored in the ERROR tender state. Each payment's events
 * are joined into one text body and sent as a single LogEvent; the server's acceptance deletes
 * them locally. Before any network check, it purges week-old TRANSACTION events and events of
 * non-error transactions. Start and completion are both logged as diagnose events.
 */
package com.adyen.library.real.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.adyen.adyenpos.DAO.InitiatedTransactionDAO;
import com.adyen.adyenpos.DAO.LogDAO;
import com.adyen.adyenpos.generic.Constants;
import com.adyen.adyenpos.transactionapi.emv.processing.RunLogSync;
import com.adyen.adyenpos.transactionapi.emv.xmlmessage.topsp.LogSyncResponse;
import com.adyen.library.LogEvent;
import com.adyen.library.Payment;
import com.adyen.library.real.LibraryReal;
import com.adyen.library.util.LogDiagnose;
import com.adyen.posregister.TenderStates;
import com.adyen.services.posregistersync.DiagnoseSyncRequest;
import com.adyen.transport.UrlPostClient;
import com.adyen.util.Text;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogSyncTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "adyen-lib-" + LogSyncTask.class.getSimpleName();

	private Context context;

	public LogSyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return syncTransactionLogs(params);
	}

	protected Void syncTransactionLogs(Void... params) {
		LogDiagnose.logInfo(TAG, "Transaction Log sync task started",
				DiagnoseSyncRequest.EventType.BACKGROUND_PROCESS_STARTED, false);

		// Same week span as the diagnose sync: 604,800,000 ms, an int product that does not
		// overflow.
		long weekOld = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7; // one week
		int count = LogDAO.getInstance().deleteOlderThan(Long.valueOf(weekOld), LogEvent.LogType.TRANSACTION.name());
		Log.i(TAG, String.format("deleted old log events:%s", count));

		// Both purges run before the connectivity checks, so they happen even when offline.
		count = LogDAO.getInstance().deleteNonErrorTransactionEvents();
		Log.i(TAG, String.format("deleted log events non error transactions:%s", count));

		if (!UrlPostClient.isNetworkAvailable(context)) {
			Log.i(TAG, "not connectivity, skip Log sync");
			return null;
		}
		if (!UrlPostClient.isReachable(Constants.getSyncUrl(), false)) {
			Log.i(TAG, "Server not reachable, skip Log sync");
			return null;
		}

		List<Payment> payments = InitiatedTransactionDAO.getInstance().getPaymentsWithStates(
				new String[] { TenderStates.ERROR.name() });
		if (payments != null) {
			// Created once per run and used only on this background thread. Each line becomes
			// month-day, time with milliseconds, two spaces, tag, two spaces, message.
			SimpleDateFormat logTimeStampFormatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS",
					Locale.getDefault());
			for (Payment payment : payments) {
				try {
					// Uses continue rather than break: a running transaction skips only this
					// payment, and the loop keeps checking the rest.
					if (Text.isEmpty(payment.getTransactionReference()) || LibraryReal.getLib().isTransactionRunning()) {
						continue;
					}

					List<LogEvent> transactionEvents = LogDAO.getInstance().getTransactionEvents(payment.getTransactionReference(),
							LogEvent.LogType.TRANSACTION.name());
					if (transactionEvents == null || transactionEvents.size() <= 0) {
						continue;
					}

					Log.d(TAG, String.format("log events to sync: %s", transactionEvents.size()));
					// The body starts with a header line of library and device build details,
					// followed by one line per stored event in the order returned.
					StringBuffer eventJoin = new StringBuffer(String.format(
							"Android lib version:%s, device [model:%s, version:%s, build:%s]",
							"1.18.3", Build.MODEL, Build.VERSION.RELEASE,
							Build.DISPLAY));
					eventJoin.append("\n");

					for (LogEvent event : transactionEvents) {
						eventJoin.append(logTimeStampFormatter.format(new Date(event.getTimestamp()
								.longValue())));
						eventJoin.append("  ");
						eventJoin.append(event.getTag());
						eventJoin.append("  ");
						eventJoin.append(event.getMessage());
						eventJoin.append("\n");
					}

					if (eventJoin.length() <= 0) {
						continue;
					}

					// package log into a single body of text for upload
					LogEvent logEvent = new LogEvent().setTransactionReference(payment.getTransactionReference())
							.setMessage(eventJoin.toString())
							.setTimestamp(Long.valueOf(System.currentTimeMillis()))
							.setLogType(LogEvent.LogType.TRANSACTION)
							.setDeviceId(payment.getDeviceId());

					// Sent under the payment's merchant account. On ACCEPTED, all TRANSACTION
					// events for the reference are deleted; otherwise they stay for the next run.
					LogSyncResponse logSyncResponse = RunLogSync.run(logEvent, payment.getMerchantAccount(), context);
					if ((logSyncResponse != null)
							&& (logSyncResponse.getStatus() == com.adyen.services.posregistersync.LogSyncResponse.LogSyncStatus.ACCEPTED)) {

						count = LogDAO.getInstance().deleteTransactionEvents(payment.getTransactionReference(), LogEvent.LogType.TRANSACTION.name());
						Log.d(TAG, String.format("removed syncronized log events: %s", count));
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						Log.e(TAG, "", ex);
						Thread.currentThread().interrupt();
						break;
					}

				} catch (Exception ex) {
					LogDiagnose.logException(TAG, "", ex, false);
				}

			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onLogSyncCompleted(result);
	}

	protected void onLogSyncCompleted(Void result) {
		// Logged with the same false flag as the start event.
		LogDiagnose.logInfo(TAG, "Transaction Log sync task completed",
				DiagnoseSyncRequest.EventType.BACKGROUND_PROCESS_COMPLETED, false);
		super.onPostExecute(result);
	}
}
