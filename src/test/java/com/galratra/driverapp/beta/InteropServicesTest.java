/*
 * Drives the server's SEND_SMS line through the app with the driver logged in and ALLOW_LOCAL_SMS
 * on. With the SMS app installed, the app broadcasts a request to that package carrying the number
 * and text, and each status the SMS app sends back becomes a driver message. Without the package,
 * the driver is told it is incorrectly configured and nothing is broadcast. With local SMS off,
 * the line produces no message.
 */
package com.galratra.driverapp.beta;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The server's text-back (SEND_SMS) through the SMS app, and the SMS app's status answers. */
@RunWith(RobolectricTestRunner.class)
public class InteropServicesTest {

	private static final String SMS_APP = "com.galratra.smsconnect";
	private LoggedInRun r;

	@After
	public void stop() {
		// The field stays null when loggedIn throws before it is assigned.
		if (r != null) r.stop();
	}

	/**
	 * Scans every broadcast sent so far and returns the first with the SEND_SMS action, or null if
	 * there is none.
	 */
	private Intent smsRequest() {
		for (Intent i : shadowOf(r.app).getBroadcastIntents()) {
			if ((SMS_APP + ".SEND_SMS").equals(i.getAction())) return i;
		}
		return null;
	}

	private String lastMessage() {
		List<STATUSMANAGER.DriverMessage> m = STATUSMANAGER.getUnreadDriverMessages(r.app);
		// The newest unread driver message, or null when none is unread.
		return m.isEmpty() ? null : m.get(m.size() - 1).getMessage();
	}

	@Test
	public void serverTextBackGoesToTheSmsAppWhoseStatusTheDriverSees() throws Exception {
		r = LoggedInRun.loggedIn(c -> STATUSMANAGER.STATUSES.ALLOW_LOCAL_SMS.putValue(c, true));
		PackageInfo p = new PackageInfo();
		p.packageName = SMS_APP;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = SMS_APP;
		shadowOf(r.app.getPackageManager()).installPackage(p);

		// In the sent line the newline is the two characters backslash and n; the assertion below
		// expects a real newline.
		r.dispatch.standIn.sendLine("SEND_SMS|07700900123|Your taxi\\nis outside");
		DispatchRun.await(() -> smsRequest() != null);
		assertArrayEquals(new String[]{"07700900123", "Your taxi\nis outside"}, smsRequest().getStringArrayExtra("smsd"));
		assertEquals(SMS_APP, smsRequest().getPackage());

		// the SMS app answers InteropServices (declared in the manifest) with the sending's status
		int[] statuses = {0, -50, -10, -20};
		// Paired by index with statuses: 0 gives TEXTBACK_SENT, -50 gives TEXTBACK_FAILED, and
		// both -10 and -20 give TEXTBACK_INCORRECTLY_CONFIGURED.
		int[] texts = {R.string.TEXTBACK_SENT, R.string.TEXTBACK_FAILED, R.string.TEXTBACK_INCORRECTLY_CONFIGURED, R.string.TEXTBACK_INCORRECTLY_CONFIGURED};
		for (int k = 0; k < statuses.length; k++) {
			r.app.sendBroadcast(new Intent().setClassName(r.app, InteropServices.class.getName()).putExtra("status", statuses[k])
					.putExtra("pack", new String[]{"07700900123", "Your taxi\nis outside"}));
			// Zero seconds still idles the main looper for 100 ms, enough for the broadcast to be
			// handled before the check.
			LoggedInRun.tick(0);
			assertEquals(r.app.getString(texts[k]), lastMessage());
		}
	}

	@Test
	public void withoutTheSmsAppTheDriverIsToldAndWithoutLocalSmsNothingIsSent() throws Exception {
		r = LoggedInRun.loggedIn(c -> STATUSMANAGER.STATUSES.ALLOW_LOCAL_SMS.putValue(c, true));
		r.dispatch.standIn.sendLine("SEND_SMS|07700900123|Hello");
		DispatchRun.await(() -> lastMessage() != null);
		assertEquals(r.app.getString(R.string.TEXTBACK_INCORRECTLY_CONFIGURED), lastMessage());
		assertEquals(null, smsRequest());

		STATUSMANAGER.putBoolean(r.app, STATUSMANAGER.STATUSES.ALLOW_LOCAL_SMS, false);
		r.dispatch.standIn.sendLine("SEND_SMS|07700900123|Hello again");
		r.dispatch.standIn.sendLine("DRIVERMESSAGE|after|0");
		DispatchRun.await(() -> "after".equals(lastMessage()));
		// The two are the earlier TEXTBACK_INCORRECTLY_CONFIGURED and "after"; a message from the
		// second SEND_SMS would have made three.
		assertEquals(2, STATUSMANAGER.getUnreadDriverMessages(r.app).size());
	}
}
