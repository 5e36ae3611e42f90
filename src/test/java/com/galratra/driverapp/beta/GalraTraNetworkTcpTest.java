package com.galratra.driverapp.beta;

import android.app.Application;

import com.galratra.driverapp.beta.GalraTraNetwork.CONNECTION_STATUS;
import com.galratra.driverapp.beta.services.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GalraTraNetworkTcpTest {

	@Test
	public void aServerThatStopsAnsweringPingsIsLeftAndConnectedAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.grantAsUser(app);
		DispatchRun run = DispatchRun.start('n').storeStartupSettings(app);
		// One second between pings lets the missed-PONG timeout fall well inside
		// DispatchRun.await's 10 s limit.
		SETTINGSMANAGER.SETTINGS.PING_TIME_SECONDS.putValue(app, 1);
		ServiceController<DataService> service = Robolectric.buildService(DataService.class).create();
		try {
			DispatchRun.await(() -> GalraTraNetwork.getConnectionStatus() == CONNECTION_STATUS.CONNECTED);
			// Seeing a PING first shows pinging has begun before the server is hung.
			run.awaitLine("PING|");

			// no PONG for two pings and five seconds: the connection is dropped and made again
			run.standIn.getDispatch().hang(true);
			DispatchRun.await(() -> GalraTraNetwork.getConnectionStatus() == CONNECTION_STATUS.CONNECTING);
			run.standIn.getDispatch().hang(false);
			DispatchRun.await(() -> GalraTraNetwork.getConnectionStatus() == CONNECTION_STATUS.CONNECTED);
			assertEquals(CONNECTION_STATUS.CONNECTED, GalraTraNetwork.getConnectionStatus());
		} finally {
			service.destroy();
			run.stop();
		}
	}
}
