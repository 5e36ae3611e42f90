/*
 * Uploads stored DIAGNOSE log events one at a time and deletes each event the server accepts,
 * after first purging events older than a week. Upload is skipped when there is no network or the
 * sync URL is unreachable, and it stops as soon as a transaction is running.
 */
package com.adyen.library.real.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.adyen.adyenpos.DAO.LogDAO;
import com.adyen.adyenpos.generic.Constants;
import com.adyen.adyenpos.transactionapi.emv.processing.RunDiagnoseSync;
import com.adyen.library.AdyenBuildConfig;
import com.adyen.library.LogEvent;
import com.adyen.library.exceptions.NotYetRegisteredException;
import com.adyen.library.real.LibraryReal;
import com.adyen.services.posregistersync.DiagnoseSyncRequest;
import com.adyen.services.posregistersync.DiagnoseSyncResponse;
import com.adyen.transport.UrlPostClient;

import java.util.List;

public class DiagnoseSyncTask extends
		AsyncTask<Void, Void, Void> {

	private static final String TAG = "adyen-lib-" + DiagnoseSyncTask.class.getSimpleName();

	private Context context;

	public DiagnoseSyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return syncDiagnoseLogs(params);
	}

	protected Void syncDiagnoseLogs(Void... params) {
		Log.i(TAG, "doInBackground started");
		
		// 1000*60*60*24*7 = 604,800,000 ms, which fits in an int, so the product does not overflow
		// before it is subtracted from the long clock. The purge runs even when offline.
		long weekOld = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7; //one week
		LogDAO.getInstance().deleteOlderThan(Long.valueOf(weekOld), LogEvent.LogType.DIAGNOSE.name());
		
		if (!UrlPostClient.isNetworkAvailable(context)) {
			Log.i(TAG, "not connectivity, skip Diagnose sync"); 
			return null;
		}
		if(!UrlPostClient.isReachable(Constants.getSyncUrl(), false)){
			Log.i(TAG, "Server not reachable, skip Diagnose sync");
			return null;
		}
		
		
		List<LogEvent> logEventList = LogDAO.getInstance().getEvents(LogEvent.LogType.DIAGNOSE.name(), Integer.valueOf(200));
		if(logEventList == null || logEventList.size() <= 0){
			return null;
		}
		
		if(AdyenBuildConfig.DEBUG){
			Log.d(TAG, String.format("log events to sync: %s", logEventList.size()));
		}

		for(LogEvent logEvent: logEventList){
			try {
				// Checked before each event, so an upload never overlaps a transaction; the break
				// ends the whole pass, and the remaining events wait for the next run.
				if(LibraryReal.getLib().isTransactionRunning()){
					if(AdyenBuildConfig.DEBUG) Log.d(TAG, "Transaction is running");
					break;
				}
				
				// Events of these four types are never sent and are not deleted here; they leave
				// the table only through the week-old purge.
				if(logEvent.getEventType() != DiagnoseSyncRequest.EventType.VARIOUS
						&& logEvent.getEventType() != DiagnoseSyncRequest.EventType.LIB_STARTED
						&& logEvent.getEventType() != DiagnoseSyncRequest.EventType.BACKGROUND_PROCESS_STARTED
						&& logEvent.getEventType() != DiagnoseSyncRequest.EventType.BACKGROUND_PROCESS_COMPLETED){
					
					DiagnoseSyncResponse diagnoseSyncResponse = RunDiagnoseSync.run(logEvent, context);
					if((diagnoseSyncResponse != null)
								&&(diagnoseSyncResponse.getStatus() == com.adyen.services.posregistersync.DiagnoseSyncResponse.LogSyncStatus.ACCEPTED)){
										
						// Deletes only on ACCEPTED; any other outcome keeps the event, so the next
						// run retries it.
						int count = LogDAO.getInstance().deleteByTimestamp(logEvent.getTimestamp(), LogEvent.LogType.DIAGNOSE.name());
						if(AdyenBuildConfig.DEBUG) Log.d(TAG, String.format("removed log events: %s", count));
					}
					
					try {
						// The one-second pause follows only events that were actually sent.
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						Log.e(TAG, "", ex); 
						Thread.currentThread().interrupt();
						break;
					}
				}
			} catch (NotYetRegisteredException ex){
				// The exception is logged and the loop moves on to the next event.
				Log.e(TAG, "", ex);
			}
		}
		return null;
	}

}
