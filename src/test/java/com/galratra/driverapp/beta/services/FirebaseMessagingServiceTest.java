/*
 * With FIRE_DATA set, checks that dispatch lines leave through the Firebase library's upstream
 * send instead of the direct connection. It also checks that lines arriving through
 * FirebaseMessagingService.onMessageReceived are handled like any other server line. Keys and
 * values are passed through Globals.rot13 in both directions, so the test builds and reads them
 * the same way. A second test covers tokens: onNewToken stores the token, and
 * BROADCASTERS.resetFirebaseID puts back the empty id.
 */
package com.galratra.driverapp.beta.services;

import android.app.Application;
import android.content.Intent;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.LoggedInRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.StartApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** FIRE_DATA: the dispatch lines travel through Firebase Cloud Messaging both ways. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Only the login test sets r; the token test leaves it null, and stop() skips it then.
	 */
	private LoggedInRun r;

	@After
	public void stop() {
		if (r != null) r.stop();
	}

	/** The last message the library sent out (its upstream send is an ordered broadcast to Play services). */
	private Intent sent() {
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Every broadcast is scanned and the last SEND kept, so a later upstream send replaces
			// an earlier one.
			if ("com.google.android.gcm.intent.SEND".equals(i.getAction())) last = i;
		}
		return last;
	}

	private static RemoteMessage fromServer(String _line) {
		// The line goes under the rot13 form of the payload key, the same form the login test
		// reads from outgoing sends.
		return new RemoteMessage.Builder("server@gcm.googleapis.com").addData(Globals.rot13("payload"), Globals.rot13(_line)).build();
	}

	@Test
	public void loginGoesOutThroughFirebaseAndTheAnswerComesBackThroughIt() throws Exception {
		r = LoggedInRun.atLogin(c -> SETTINGSMANAGER.SETTINGS.FIRE_DATA.putValue(c, true));
		r.login.findViewById(R.id.frmStart_btnLogin).performClick();
		DispatchRun.await(() -> sent() != null);
		Intent out = sent();
		// The upstream send is addressed to the Play services package.
		assertEquals("com.google.android.gms", out.getPackage());
		assertEquals("123456789012@gcm.googleapis.com", out.getStringExtra("google.to"));
		assertEquals(Globals.rot13("LOGIN|TEST~101"), out.getStringExtra(Globals.rot13("payload")));
		assertEquals(Globals.rot13("TEST"), out.getStringExtra(Globals.rot13("company_id")));
		assertEquals(Globals.rot13("101"), out.getStringExtra(Globals.rot13("call_sign")));
		// No line reached the direct connection, so the login went out only through Firebase.
		assertEquals(0, r.dispatch.standIn.getReceivedLines().size());

		FirebaseMessagingService fms = Robolectric.buildService(FirebaseMessagingService.class).create().get();
		// LOGON|| answers the login, and the app state is awaited to become loggedon.
		fms.onMessageReceived(fromServer("LOGON||"));
		DispatchRun.await(() -> STATUSMANAGER.getAppState(app).equals("loggedon"));
		fms.onMessageReceived(fromServer("DRIVERMESSAGE|Call the office\\nplease|0"));
		DispatchRun.await(() -> STATUSMANAGER.getUnreadDriverMessages(app).size() == 1);
		// The escaped \n in the Firebase line comes back as a real newline, just as on the direct
		// connection.
		assertEquals("Call the office\nplease", STATUSMANAGER.getUnreadDriverMessages(app).get(0).getMessage());
	}

	@Test
	public void newTokensAreStoredAndResetClearsTheStoredOne() {
		StartApp.grantAsUser(app);
		FirebaseMessagingService fms = Robolectric.buildService(FirebaseMessagingService.class).create().get();
		fms.onNewToken("token-1");
		assertEquals("token-1", STATUSMANAGER.getFirebaseInstanceId(app));
		// data without a payload carries no line
		fms.onMessageReceived(new RemoteMessage.Builder("server@gcm.googleapis.com").addData("other", "x").build());

		// The reset travels as a broadcast, and idling the main looper lets its receiver run
		// before the stored id is checked.
		BROADCASTERS.resetFirebaseID(app);
		ShadowLooper.idleMainLooper();
		assertEquals(STATUSMANAGER.getEmptyFirebaseId(), STATUSMANAGER.getFirebaseInstanceId(app));
	}
}
