package com.galratra.driverapp.beta.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galratra.driverapp.beta.EncryptionHandler;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Firebase Cloud Messaging end of the FIRE_DATA mode. Keeps the Firebase token in the app's status,
 * and hands each line the dispatch server sends through Firebase to the data service, the same way
 * a line read from the TCP connection is handled. The server's data is keyed and valued like
 * GalraTraNetworkFire's upstream messages: rot13 text under the rot13 key "payload".
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

	private static final String PAYLOAD = "payload";

	public static void updateToken(Context _c, String _token) {
		STATUSMANAGER.setFirebaseInstanceId(_c, _token);
	}

	@Override
	public void onNewToken(String _token) {
		super.onNewToken(_token);
		updateToken(this, _token);
	}

	@Override
	public void onMessageReceived(RemoteMessage _message) {
		String payload = _message.getData().get(EncryptionHandler.EncryptString(PAYLOAD));
		// Data without a payload carries no dispatch line.
		if (payload != null) {
			DataService.handleIncomingLine(this, Globals.rot13(payload));
		}
	}

	/**
	 * Handles the RESET_FIREBASE_ID broadcast: the stored id goes back to the empty one (so the
	 * launcher asks again should this fail), the token is deleted and a new one is asked for.
	 */
	public static class ResetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context _context, Intent _intent) {
			final Context c = _context.getApplicationContext();
			updateToken(c, STATUSMANAGER.getEmptyFirebaseId());

			FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> _task) {
					FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
						@Override
						public void onSuccess(String _token) {
							updateToken(c, _token);
						}
					});
				}
			});
		}
	}
}
