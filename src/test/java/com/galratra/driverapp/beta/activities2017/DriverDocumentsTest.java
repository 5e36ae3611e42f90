/*
 * Runs the driver documents flow in Robolectric. The first test goes from a logged-off login
 * screen through the menu's scan button and the document scanner to the documents web page, then
 * calls the page's web client by hand to check that the page is hidden while it loads and which
 * JavaScript is run once it has loaded. The second test sends a large upload through
 * DriverDocumentsApi to the endpoint DispatchRun starts, checks the reply, the stored body and the
 * progress reports, and then repeats the upload after stopping it to see it fail.
 */
package com.galratra.driverapp.beta.activities2017;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.LoggedInRun;
import com.galratra.driverapp.beta.GalraTraWebViewClient;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.StartApp;
import com.galratra.libcabapiandroid.CabApi.CabApiRequest;
import com.galratra.libcabapiandroid.CabApi.DriverDocumentsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver documents: the login menu's scan button opens the documents page, and the upload API
 * sends a document to the web stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverDocumentsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void scanButtonOpensDocumentsPage() {
		StartApp.grantAsUser(app);
		// the battery state the device always holds
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80));
		// Logged off with a company and call sign stored, so the login screen offers its menu.
		STATUSMANAGER.setAppState(app, "loggedoff");
		SETTINGSMANAGER.SETTINGS.COMPANY_ID.putValue(app, "TEST");
		SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN.putValue(app, "101");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.frmStart_btnMenu).performClick();
		login.findViewById(R.id.frmMenu_btnScanDocument).performClick();
		LoggedInRun.tick(0);
		Intent scan = LoggedInRun.next(DocumentScanner.class);
		DocumentScanner scanner = Robolectric.buildActivity(DocumentScanner.class, scan).setup().get();
		// The scanner finishes during setup and goes on to start the documents page.
		assertTrue(scanner.isFinishing());
		LoggedInRun.tick(0);
		DriverDocumentActivity docs = Robolectric.buildActivity(DriverDocumentActivity.class,
				LoggedInRun.next(DriverDocumentActivity.class)).setup().get();

		WebView web = docs.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		// The first load is the page's initial URL, with JavaScript turned on for the page
		// scripts.
		assertEquals(docs.GetInitialUrl(), shadow.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// its handlers hide the page while it loads and show it when loaded
		WebViewClient client = shadow.getWebViewClient();
		client.onPageStarted(web, docs.GetInitialUrl(), null);
		assertEquals(View.INVISIBLE, web.getVisibility());
		client.onPageFinished(web, docs.GetInitialUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		// The initial page gets no script.
		assertNull(shadow.getLastEvaluatedJavascript());

		// the tech support page gets the company and driver; with a PIN stored, the PIN and the login click
		String support = "https://www.driverportal.example/support/TechSupport.aspx";
		client.onPageStarted(web, support, null);
		client.onPageFinished(web, support);
		// With no PIN stored, the last script run fills the driver number with the stored call
		// sign "101".
		assertEquals("$('#txtLoginDriver_DriverNumber').val('101');", shadow.getLastEvaluatedJavascript());
		SETTINGSMANAGER.SETTINGS.CIRCUIT_PIN.putValue(app, "1234");
		client.onPageFinished(web, support);
		// Once a PIN is stored, the login click is the last script run, so it comes after the
		// fields are filled.
		assertEquals("$('#btnLoginDriver').click();", shadow.getLastEvaluatedJavascript());
		assertEquals(View.VISIBLE, web.getVisibility());

		// a client keeping the default behaviour hides and shows the view itself
		GalraTraWebViewClient plain = new GalraTraWebViewClient();
		plain.onPageStarted(web, support, null);
		assertEquals(View.INVISIBLE, web.getVisibility());
		plain.onPageFinished(web, support);
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void uploadGoesToStandInOrFails() throws Exception {
		DispatchRun run = DispatchRun.start('n');
		try {
			DriverDocumentsApi.DriverDocumentRequestArgs args = new DriverDocumentsApi.DriverDocumentRequestArgs();
			args.companyID = "TEST";
			args.driverCallSign = "101";
			args.pdaCode = "5ca1ab1e0ddba11";
			// A string of 200000 'A' characters, since the NUL characters of a new char array are
			// all replaced; the test expects the upload of it to report progress more than once.
			args.imageData = new String(new char[200000]).replace('\0', 'A');
			Listener ok = new Listener();
			new DriverDocumentsApi(args, ok).Go();
			// Blocks for up to ten seconds until the completion callback puts its result in the
			// queue.
			CabApiRequest.CabRequestResult result = ok.results.poll(10, TimeUnit.SECONDS);

			assertEquals(CabApiRequest.CabRequestResult.ResponseCodes.OK, result.getResponseCode());
			String reply = (String) result.getResult();
			assertTrue(reply, reply.contains("\"success\":true"));
			String stored = new String(Files.readAllBytes(new File(run.standIn.getUploadDir(),
					reply.replaceAll(".*\"file\":\"([^\"]+)\".*", "$1")).toPath()), StandardCharsets.UTF_8);
			// The stored body lists companyID, driverCallSign and imageData in that order, with
			// pdaCode after them.
			assertTrue(stored.startsWith("{\"companyID\":\"TEST\",\"driverCallSign\":\"101\",\"imageData\":\"AAAA"));
			assertTrue(stored.contains("\"pdaCode\":\"5ca1ab1e0ddba11\""));
			assertTrue(ok.progress.size() > 1);
			// The last progress report must be exactly 1.0.
			assertEquals(1.0, ok.progress.get(ok.progress.size() - 1), 0);

			// With the endpoint stopped, the same request must end with ERROR and no result.
			run.stop();
			Listener down = new Listener();
			new DriverDocumentsApi(args, down).Go();
			result = down.results.poll(10, TimeUnit.SECONDS);
			assertEquals(CabApiRequest.CabRequestResult.ResponseCodes.ERROR, result.getResponseCode());
			assertNull(result.getResult());
		} finally {
			// Repeated here so the run is stopped even when an assertion fails before the first
			// stop.
			run.stop();
		}
	}

	/**
	 * Gathers callbacks into thread-safe collections, so the test can read them whichever thread
	 * the request calls back on.
	 */
	private static class Listener implements CabApiRequest.CabRequestListener {
		final List<Double> progress = new CopyOnWriteArrayList<>();
		final LinkedBlockingQueue<CabApiRequest.CabRequestResult> results = new LinkedBlockingQueue<>();

		@Override
		public void OnCabApiProgress(double _progress) {
			progress.add(_progress);
		}

		@Override
		public void OnCabApiRequestComplete(CabApiRequest.CabRequestResult _result) {
			results.add(_result);
		}
	}
}
