package com.galratra.driverapp.beta;

import android.content.Context;

import com.galratra.driverapp.beta.activities2017.DataActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/*
 * Wire format of the "TCP Data" mode (the dispatch connection):
 * - TCP to SETTINGS.IP_ADDRESS : SETTINGS.PORT_NO, UTF-8 text, one message per line ending in "\n";
 *   a newline inside a text travels as the two characters "\n" (HandyTools.Strings.replaceNewLines
 *   on the way out, parseNewLines on the way in).
 * - App to server: "REQUEST|EXTRA", REQUEST a USERREQUESTS value and EXTRA the broadcast's
 *   MESSAGE_EXTRA (empty when none). LOGIN carries "companyId~callSign" ("~vehicle~pin" added for a
 *   PIN login), LOGOUT "logTag~logMessage", CONFMESSAGE the driver message's string form. Besides
 *   these: "PING|" every SETTINGS.PING_TIME_SECONDS, and "LOCATION|lat~lon~speed~plot" for each
 *   location report.
 * - Server to app: "TYPE|DATA|SECONDARY", TYPE a uiMessage.UIMESSAGE_TYPE name (DATA and SECONDARY
 *   may be missing). The server answers PING with "PONG|"; when no line comes back within
 *   getTimeOutSeconds() the connection is dropped and made again (status CONNECTING meanwhile).
 * - Lines wait in the data service's psQueue while the connection is down; location reports (the
 *   lowest priority) are dropped, not resent.
 */
public class GalraTraNetworkTcp extends GalraTraNetwork {

	private static final String DEBUG_TAG = "GalraTraNetworkTcp.java";
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int RETRY_DELAY_MS = 5000;

	private final Context oContext;
	private final Object oWriteLock = new Object();
	private volatile boolean oRunning = true;
	private volatile Socket oSocket;
	private volatile Writer oWriter;
	private volatile long oLastAcknowledgement = System.currentTimeMillis();
	private final Thread oThread;

	public GalraTraNetworkTcp(Context _c) {
		oContext = _c.getApplicationContext();
		oThread = new Thread() {
			@Override
			public void run() {
				connectionLoop();
			}
		};
		oThread.setName("GalraTraNetworkTcp");
		oThread.start();
	}

	/**
	 * A stopped network leaves the status to Stop, so a late thread cannot overwrite a newer
	 * network's status.
	 */
	private void setStatus(CONNECTION_STATUS _status) {
		if (oRunning) {
			setConnectionStatus(oContext, _status);
		}
	}

	private int getPingSeconds() {
		int ping = SETTINGSMANAGER.SETTINGS.PING_TIME_SECONDS.parseInteger(oContext);
		return ping > 0 ? ping : 15;
	}

	private void connectionLoop() {
		while (oRunning) {
			setStatus(CONNECTION_STATUS.CONNECTING);
			Socket s = new Socket();
			oSocket = s;
			try {
				String host = SETTINGSMANAGER.SETTINGS.IP_ADDRESS.getValue(oContext);
				int port = SETTINGSMANAGER.SETTINGS.PORT_NO.parseInteger(oContext);
				s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
				synchronized (oWriteLock) {
					oWriter = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
				}
				oLastAcknowledgement = System.currentTimeMillis();
				startReader(s);
				setStatus(CONNECTION_STATUS.CONNECTED);

				long nextPing = 0;
				while (oRunning && !s.isClosed()) {
					long now = System.currentTimeMillis();
					if (now - getTimeOfLastAdditionOrAcknowledgement() > getTimeOutSeconds() * 1000L) {
						DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, DEBUG_TAG, "no answer from the server: reconnecting");
						break;
					}
					if (now >= nextPing) {
						if (!writeLine("PING|")) {
							break;
						}
						nextPing = now + getPingSeconds() * 1000L;
					}
					Thread.sleep(250);
				}
			} catch (Exception e) {
				DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, DEBUG_TAG, "connection failed: " + e);
			}
			closeSocket(s);

			if (oRunning) {
				setStatus(CONNECTION_STATUS.CONNECTING);
				try {
					Thread.sleep(RETRY_DELAY_MS);
				} catch (InterruptedException ignored) {
				}
			}
		}
	}

	private void startReader(final Socket _s) throws IOException {
		final BufferedReader in = new BufferedReader(new InputStreamReader(_s.getInputStream(), StandardCharsets.UTF_8));
		Thread r = new Thread() {
			@Override
			public void run() {
				try {
					String line;
					while ((line = in.readLine()) != null) {
						oLastAcknowledgement = System.currentTimeMillis();
						lineReceived(line);
					}
				} catch (IOException ignored) {
				}
				// the server closed the connection: the connection loop makes it again
				closeSocket(_s);
			}
		};
		r.setName("GalraTraNetworkTcp-reader");
		r.start();
	}

	private void closeSocket(Socket _s) {
		synchronized (oWriteLock) {
			if (oSocket == _s) {
				oWriter = null;
				oSocket = null;
			}
		}
		try {
			_s.close();
		} catch (IOException ignored) {
		}
	}

	private boolean writeLine(String _line) {
		synchronized (oWriteLock) {
			if (oWriter == null) {
				return false;
			}
			try {
				oWriter.write(_line + "\n");
				oWriter.flush();
			} catch (IOException e) {
				oWriter = null;
				return false;
			}
		}
		if (_line.startsWith("PING|")) {
			DataActivity.addDebugDataMessage(new DataActivity.DebugDataMessage(DataActivity.DebugDataMessage.DIRECTION_OUT, _line));
		}
		return true;
	}

	@Override
	public Boolean sendMessage(priorityString _s) {
		if (getConnectionStatus() != CONNECTION_STATUS.CONNECTED) {
			return false;
		}
		return writeLine(_s.getString());
	}

	@Override
	public void Stop() {
		oRunning = false;
		oThread.interrupt();
		Socket s = oSocket;
		if (s != null) {
			closeSocket(s);
		}
		setConnectionStatus(oContext, CONNECTION_STATUS.DISCONNECTED);
	}

	/**
	 * The call sign travels in each LOGIN line, so the connection itself needs no change.
	 */
	@Override
	public void requestDriverCallSignChange(Context _c) {
	}

	/**
	 * Two ping intervals and five seconds: one lost PONG is borne.
	 */
	@Override
	public int getTimeOutSeconds() {
		return getPingSeconds() * 2 + 5;
	}

	/**
	 * When the connection was made or the server last sent a line, whichever is later.
	 */
	@Override
	public long getTimeOfLastAdditionOrAcknowledgement() {
		return oLastAcknowledgement;
	}
}
