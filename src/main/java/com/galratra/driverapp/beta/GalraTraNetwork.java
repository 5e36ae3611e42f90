package com.galratra.driverapp.beta;

import android.content.Context;
import android.content.Intent;

/**
 * The data service's link to the dispatch server. Subclasses send the lines the service hands them
 * and pass every line the server sends to the OnLineReceivedListener. The connection status is
 * shared by the whole app (StatusBar reads it on each tick).
 */
public abstract class GalraTraNetwork {

	public enum CONNECTION_STATUS {
		CONNECTED,
		CONNECTING,
		DISCONNECTED
	}

	/**
	 * Location reports, the lowest priority, are dropped rather than resent when a send fails.
	 */
	public static final int PRIORITY_LOCATION = 0;
	public static final int PRIORITY_NORMAL = 1;

	private static volatile CONNECTION_STATUS sConnectionStatus = CONNECTION_STATUS.DISCONNECTED;

	private OnLineReceivedListener oLineListener;

	public static CONNECTION_STATUS getConnectionStatus() {
		return sConnectionStatus;
	}

	/**
	 * Records the status and tells the screens: HAS_NETWORK_CONNECTION and a DATAMESSAGE broadcast
	 * (NETWORK_ON, NETWORK_RECONNECTING or NETWORK_OFF). Unchanged statuses tell nothing.
	 */
	public static void setConnectionStatus(Context _c, CONNECTION_STATUS _status) {
		if (sConnectionStatus == _status) {
			return;
		}
		sConnectionStatus = _status;

		STATUSMANAGER.putBoolean(_c, STATUSMANAGER.STATUSES.HAS_NETWORK_CONNECTION, _status == CONNECTION_STATUS.CONNECTED);
		switch (_status) {
			case CONNECTED: {
				Intent i = new Intent(BROADCASTERS.DATA);
				i.putExtra("MESSAGE_DATA", "NETWORK_ON");
				i.setPackage(_c.getPackageName());
				_c.sendBroadcast(i);
				break;
			}
			case CONNECTING:
				BROADCASTERS.NETWORK_RECONNECTING(_c);
				break;
			default:
				BROADCASTERS.NETWORK_OFF(_c);
		}
	}

	public void setOnLineReceivedListener(OnLineReceivedListener _listener) {
		oLineListener = _listener;
	}

	/**
	 * Subclasses call this for every line the server sends, on their own thread.
	 */
	protected void lineReceived(String _line) {
		if (oLineListener != null) {
			oLineListener.onLineReceived(_line);
		}
	}

	/**
	 * @return true when the line went out (or was handed to a transport that delivers it later),
	 * false when it could not be sent now.
	 */
	public abstract Boolean sendMessage(priorityString _s);

	public abstract void Stop();

	public abstract void requestDriverCallSignChange(Context _c);

	public abstract int getTimeOutSeconds();

	public abstract long getTimeOfLastAdditionOrAcknowledgement();

	public interface OnLineReceivedListener {
		void onLineReceived(String _line);
	}
}
