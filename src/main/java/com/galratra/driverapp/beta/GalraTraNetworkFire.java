/*
 * Sends each outgoing priority string as a Firebase upstream message, with company id, driver call
 * sign and payload each encrypted as data pairs. Both ids are fixed by the constructor, and
 * SENDER_ID is read from the default FirebaseApp when the object is built, so Firebase must be
 * initialised first.
 */
package com.galratra.driverapp.beta;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

public class GalraTraNetworkFire  extends GalraTraNetwork{
	
	private String COMPANY_ID;
	private String DRIVER_CALL_SIGN;

	// the sender id of the Firebase project the app is set up with (gcm_defaultSenderId)
	final String SENDER_ID = FirebaseApp.getInstance().getOptions().getGcmSenderId();
	
	public GalraTraNetworkFire (String _companyID,String _driverCallSign){
		COMPANY_ID = _companyID;
		DRIVER_CALL_SIGN = _driverCallSign;
	}

	@Override
	public Boolean sendMessage(priorityString _s) {
		// Current milliseconds followed by the call sign; 1000 ms and call sign "7" give "10007".
		String id = String.valueOf(System.currentTimeMillis())+DRIVER_CALL_SIGN;
		
			// keys and values are sent encrypted as upstream message data
			FirebaseMessaging fm = FirebaseMessaging.getInstance();
			fm.send(new RemoteMessage.Builder(SENDER_ID + "@gcm.googleapis.com")
					.setMessageId(id)
					.addData(EncryptionHandler.EncryptString("company_id"), EncryptionHandler.EncryptString(COMPANY_ID))
					.addData(EncryptionHandler.EncryptString("call_sign"), EncryptionHandler.EncryptString(DRIVER_CALL_SIGN))
					.addData(EncryptionHandler.EncryptString("payload"), EncryptionHandler.EncryptString(_s.getString()))
					.build());
		

		// Returns true once send is called; no delivery result is awaited.
		return true;
	}

	@Override
	public void Stop() {
		
	}

	@Override
	public void requestDriverCallSignChange(Context _c) {
		
	}

	@Override
	public int getTimeOutSeconds() {
		return 120;
	}

	@Override
	public long getTimeOfLastAdditionOrAcknowledgement() {
		// Reports the clock at each call rather than a stored time.
		return System.currentTimeMillis();
	}

}
