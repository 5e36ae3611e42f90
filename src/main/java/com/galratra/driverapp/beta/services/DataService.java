package com.galratra.driverapp.beta.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.BroadcastHandler;
import com.galratra.driverapp.beta.DEBUGMANAGER;
import com.galratra.driverapp.beta.GalraTraNetwork;
import com.galratra.driverapp.beta.GalraTraNetworkFire;
import com.galratra.driverapp.beta.GalraTraNetworkTcp;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.HandyTools;
import com.galratra.driverapp.beta.InteropServices;
import com.galratra.driverapp.beta.JOBHISTORYMANAGER;
import com.galratra.driverapp.beta.MorphStrings;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.SOUNDMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.USERREQUESTS;
import com.galratra.driverapp.beta.cdToast;
import com.galratra.driverapp.beta.galratraGPS;
import com.galratra.driverapp.beta.galratraJob;
import com.galratra.driverapp.beta.paramGroup;
import com.galratra.driverapp.beta.priorityString;
import com.galratra.driverapp.beta.psQueue;
import com.galratra.driverapp.beta.sQueue;
import com.galratra.driverapp.beta.uiMessage;
import com.galratra.driverapp.beta.activities.ErrorActivity;
import com.galratra.driverapp.beta.activities.Launcher;
import com.galratra.driverapp.beta.activities2017.DataActivity;
import com.galratra.driverapp.beta.activities2017.LoggedInHost;
import com.galratra.driverapp.beta.activities2017.LoginActivity;

import java.util.Date;

/**
 * The link between the screens and the dispatch server. USER_REQUEST broadcasts become lines
 * ("REQUEST|EXTRA") queued in a psQueue and sent through the network (GalraTraNetworkTcp, or
 * GalraTraNetworkFire when FIRE_DATA is set); every line the server sends ("TYPE|DATA|SECONDARY")
 * waits in an sQueue and is handled on the main thread as a uiMessage. Screen switches go out as
 * ACTIVITYSWITCH broadcasts, which this service carries out unless a screen holds the STATUSMANAGER
 * lock (then they wait for LOCK_RELEASE) or the switch is forced.
 */
public class DataService extends DataServiceOld {

	private static final String DEBUG_TAG = "DataService.java";

	private static volatile DataService sInstance;
	private static final sQueue sIncoming = new sQueue();
	private static Handler sMainHandler;

	private final psQueue oOutgoing = new psQueue();
	private GalraTraNetwork oNetwork;
	private volatile boolean oRunning;
	private Thread oSender;
	private UserRequestReceiver oUserRequestReceiver;
	private SwitchReceiver oSwitchReceiver;

	/**
	 * A switch held back by the lock, carried out on LOCK_RELEASE.
	 */
	private Intent oPendingSwitch;

	public static void requestStart(Context _c) {
		_c.startService(new Intent(_c, DataService.class));
	}

	public static boolean isRunning() {
		return sInstance != null;
	}

	/**
	 * Applies the fixed location LOCATION_REPORT_SOURCE picks (1 or 2) as the current location and
	 * reports it; the GPS source (0) pushes nothing. Does nothing while the service is not running.
	 */
	public static void pushFakeLocation() {
		final DataService s = sInstance;
		if (s == null) {
			return;
		}

		final int source = SETTINGSMANAGER.SETTINGS.LOCATION_REPORT_SOURCE.parseInteger(s);
		if (source != 1 && source != 2) {
			return;
		}

		// the plots may still be loading, which blocks: off the UI thread
		new Thread() {
			@Override
			public void run() {
				double lat, lon;
				if (source == 1) {
					lat = SETTINGSMANAGER.SETTINGS.FIXED_LOC_1_LAT.parseDouble(s);
					lon = SETTINGSMANAGER.SETTINGS.FIXED_LOC_1_LON.parseDouble(s);
				} else {
					lat = SETTINGSMANAGER.SETTINGS.FIXED_LOC_2_LAT.parseDouble(s);
					lon = SETTINGSMANAGER.SETTINGS.FIXED_LOC_2_LON.parseDouble(s);
				}
				galratraGPS.applyLocation(s, lat, lon, 0f);
			}
		}.start();
	}

	/**
	 * Handles at once any lines from the server still waiting, so driver messages among them are
	 * stored before the screen looks for unread ones.
	 */
	public static void checkOutstandingDriverMessages(Context _c) {
		processIncoming(_c.getApplicationContext());
	}

	/**
	 * Queues a location report (the lowest priority); dropped when the service is not running.
	 */
	public static void sendLocationReport(String _line) {
		DataService s = sInstance;
		if (s != null) {
			s.queueLine(_line, GalraTraNetwork.PRIORITY_LOCATION);
		}
	}

	/**
	 * Every line the server sends comes here (from the network's thread or from Firebase); it is
	 * logged, queued and handled on the main thread.
	 */
	public static void handleIncomingLine(Context _c, String _line) {
		DataActivity.addDebugDataMessage(new DataActivity.DebugDataMessage(DataActivity.DebugDataMessage.DIRECTION_IN, _line));
		sIncoming.add(_line);

		final Context c = _c.getApplicationContext();
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				processIncoming(c);
			}
		});
	}

	private static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	private static void processIncoming(Context _c) {
		String line;
		while ((line = sIncoming.poll()) != null) {
			try {
				handleMessage(_c, parseLine(line));
			} catch (Exception ex) {
				ErrorActivity.genericReportableError("Data Service Message Error: " + line, ex);
			}
		}
	}

	/**
	 * "TYPE|DATA|SECONDARY"; missing parts are empty and an unknown TYPE is UNKNOWN.
	 */
	private static uiMessage parseLine(String _line) {
		String[] parts = _line.split("\\|", 3);
		uiMessage.UIMESSAGE_TYPE type;
		try {
			type = uiMessage.UIMESSAGE_TYPE.valueOf(parts[0].trim());
		} catch (IllegalArgumentException e) {
			type = uiMessage.UIMESSAGE_TYPE.UNKNOWN;
		}
		String data = parts.length > 1 ? parts[1] : "";
		String secondary = parts.length > 2 ? parts[2] : "";
		return new uiMessage(type, data, secondary);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		if (Globals.WebTools == null) {
			new Globals(getAssets(), getResources(), (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE), null);
		}

		oUserRequestReceiver = new UserRequestReceiver();
		register(oUserRequestReceiver, new IntentFilter(BROADCASTERS.USER_REQUEST));
		oSwitchReceiver = new SwitchReceiver();
		IntentFilter f = new IntentFilter(BROADCASTERS.ACTIVITY_SWITCHER);
		f.addAction(BROADCASTERS.LOCK_RELEASE);
		register(oSwitchReceiver, f);

		if (SETTINGSMANAGER.SETTINGS.FIRE_DATA.parseBoolean(this)) {
			oNetwork = new GalraTraNetworkFire(SETTINGSMANAGER.SETTINGS.COMPANY_ID.getValue(this),
					SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN.getValue(this));
			// Firebase carries the lines whenever it can: there is no connection of our own to watch
			GalraTraNetwork.setConnectionStatus(this, GalraTraNetwork.CONNECTION_STATUS.CONNECTED);
		} else {
			oNetwork = new GalraTraNetworkTcp(this);
		}
		oNetwork.setOnLineReceivedListener(new GalraTraNetwork.OnLineReceivedListener() {
			@Override
			public void onLineReceived(String _line) {
				handleIncomingLine(DataService.this, _line);
			}
		});

		oRunning = true;
		oSender = new Thread() {
			@Override
			public void run() {
				sendLoop();
			}
		};
		oSender.setName("DataService-sender");
		oSender.start();

		galratraGPS.start(this);
		pushFakeLocation();
	}

	private void register(BroadcastReceiver _r, IntentFilter _f) {
		// only this app's broadcasts reach it
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(_r, _f, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(_r, _f);
	}

	@Override
	public int onStartCommand(Intent _intent, int _flags, int _startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent _intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sInstance = null;
		oRunning = false;
		oSender.interrupt();
		unregisterReceiver(oUserRequestReceiver);
		unregisterReceiver(oSwitchReceiver);
		oNetwork.Stop();
		GalraTraNetwork.setConnectionStatus(this, GalraTraNetwork.CONNECTION_STATUS.DISCONNECTED);
		galratraGPS.stop();
	}

	// OUTGOING

	private void queueLine(String _line, int _priority) {
		oOutgoing.add(new priorityString(_line, _priority));
		synchronized (oOutgoing) {
			oOutgoing.notifyAll();
		}
	}

	/**
	 * Sends the queued lines in order. A line that cannot go out waits for the connection, except
	 * location reports, which are dropped.
	 */
	private void sendLoop() {
		while (oRunning) {
			try {
				priorityString ps = oOutgoing.poll();
				if (ps == null) {
					synchronized (oOutgoing) {
						oOutgoing.wait(1000);
					}
					continue;
				}

				if (oNetwork.sendMessage(ps)) {
					DataActivity.addDebugDataMessage(new DataActivity.DebugDataMessage(DataActivity.DebugDataMessage.DIRECTION_OUT, ps.getString()));
				} else {
					synchronized (oOutgoing) {
						oOutgoing.getAndRemoveItemsAtPriorityLevel(GalraTraNetwork.PRIORITY_LOCATION);
						if (ps.getPriority() != GalraTraNetwork.PRIORITY_LOCATION) {
							oOutgoing.add(ps);
						}
					}
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, DEBUG_TAG, "send failed: " + e);
			}
		}
	}

	/**
	 * A USER_REQUEST broadcast: the local change it implies, then "REQUEST|EXTRA" to the server.
	 */
	private void handleUserRequest(Intent _intent) {
		String request = _intent.getStringExtra("MESSAGE_DATA");
		if (request == null || request.isEmpty()) {
			return;
		}

		Object extraValue = (_intent.getExtras() == null) ? null : _intent.getExtras().get("MESSAGE_EXTRA");
		String extra = (extraValue == null) ? "" : String.valueOf(extraValue);

		if (request.equals(USERREQUESTS.LOGIN)) {
			oNetwork.requestDriverCallSignChange(this);
			String company = SETTINGSMANAGER.SETTINGS.COMPANY_ID.getValue(this);
			if (Boolean.TRUE.equals(extraValue)) {
				extra = company + "~" + STATUSMANAGER.STATUSES.PIN_LOGIN_DRIVER.getValue(this)
						+ "~" + STATUSMANAGER.STATUSES.PIN_LOGIN_VEHICLE.getValue(this)
						+ "~" + STATUSMANAGER.STATUSES.PIN_LOGIN_PIN.getValue(this);
			} else {
				extra = company + "~" + SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN.getValue(this);
			}
		} else if (request.equals(USERREQUESTS.LOGOUT)) {
			String tag = _intent.getStringExtra("LOG_TAG");
			String message = _intent.getStringExtra("LOG_MESSAGE");
			extra = (tag == null ? "" : tag) + "~" + (message == null ? "" : message);
		} else if (request.equals(USERREQUESTS.ACCEPT_JOB)) {
			setJobStatus(this, galratraJob.JOB_STATUS.ACCEPTING);
		} else if (request.equals(USERREQUESTS.REJECT_JOB)) {
			setJobStatus(this, galratraJob.JOB_STATUS.REJECTING);
		} else if (request.equals(USERREQUESTS.JOB_TIMEOUT)) {
			// an offer left unanswered is gone
			endJob(this, false);
		} else if (request.equals(USERREQUESTS.WAITING_TIME_START)) {
			STATUSMANAGER.setAppState(this, "waitingtime");
		} else if (request.equals(USERREQUESTS.WAITING_TIME_END) || request.equals(USERREQUESTS.WAITING_TIME_AUTO_END)) {
			STATUSMANAGER.setAppState(this, "onjob");
		} else if (request.equals(USERREQUESTS.START_FLAGDOWN)) {
			startFlagDown();
		} else if (request.equals(USERREQUESTS.STOP_FLAGDOWN)) {
			endJob(this, true);
		}

		queueLine(request + "|" + HandyTools.Strings.replaceNewLines(extra), GalraTraNetwork.PRIORITY_NORMAL);

		if (request.equals(USERREQUESTS.QUIT)) {
			STATUSMANAGER.setAppState(this, "launcher");
			BROADCASTERS.forceSwitchActivity(this, Launcher.class.getSimpleName());
			// the QUIT line goes out (for up to 3 seconds) before the service stops
			new Thread() {
				@Override
				public void run() {
					long until = System.currentTimeMillis() + 3000;
					while (oOutgoing.size() > 0 && GalraTraNetwork.getConnectionStatus() == GalraTraNetwork.CONNECTION_STATUS.CONNECTED
							&& System.currentTimeMillis() < until) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							break;
						}
					}
					// on the main thread, after the switch broadcast has been handled
					getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							stopSelf();
						}
					});
				}
			}.start();
		}
	}

	/**
	 * A street pick-up: a cash job with the passenger already on board, from the current plot.
	 * Fields as galratraJob's string form lists them.
	 */
	private void startFlagDown() {
		String plot = STATUSMANAGER.getCurrentLocation(this).getPlot().getShortName();
		String lat = STATUSMANAGER.getString(this, STATUSMANAGER.STATUSES.CURRENT_LAT);
		String lon = STATUSMANAGER.getString(this, STATUSMANAGER.STATUSES.CURRENT_LON);
		String e = galratraJob.EMPTY;
		galratraJob j = galratraJob.fromString("FLAGDOWN~" + e + "~" + e + "~" + plot + "~" + lat + "~" + lon
				+ "~0~0~0~1~" + e + "~1~0~0~0~" + galratraJob.JOB_STATUS.POB.name());
		STATUSMANAGER.setCurrentJob(this, j);
		STATUSMANAGER.setAppState(this, "onjob");
		sendJobStatusUpdate(this);
	}

	// INCOMING

	private static void handleMessage(Context _c, uiMessage _m) {
		String data = _m.getMessageData();
		String secondary = _m.getSecondaryData();

		switch (_m.getMessageType()) {
			case LOGON:
				// a job kept from before the login carries on
				STATUSMANAGER.setAppState(_c, (STATUSMANAGER.getCurrentJob(_c).getJobStatus() == galratraJob.JOB_STATUS.NOT_ON_JOB) ? "loggedon" : "onjob");
				SOUNDMANAGER.playYouAreInSound(_c);
				BROADCASTERS.SwitchActivity(_c, LoggedInHost.class.getSimpleName());
				break;
			case NOTLOGGEDIN:
				STATUSMANAGER.setAppState(_c, "loggedoff");
				STATUSMANAGER.setStatusBarText(_c, HandyTools.Strings.parseNewLines(data));
				// back to the login screen, which shows its login button again
				BROADCASTERS.SwitchActivity(_c, LoginActivity.class.getSimpleName());
				break;
			case LOGOFF:
				STATUSMANAGER.setAppState(_c, "loggedoff");
				BROADCASTERS.SwitchActivity(_c, LoginActivity.class.getSimpleName());
				break;

			case JOBWAITING: {
				galratraJob j = galratraJob.fromString(data);
				j.setJobStatus(galratraJob.JOB_STATUS.UNDER_OFFER);
				STATUSMANAGER.setCurrentJob(_c, j);
				STATUSMANAGER.setAppState(_c, "onjob");
				sendJobStatusUpdate(_c);
				BROADCASTERS.SwitchActivity(_c, LoggedInHost.class.getSimpleName());
				// the driver screen shows an auto-accept offer, with no Accept: the app accepts it
				if (j.isAutoAccept()) {
					BROADCASTERS.AcceptJob(_c);
				}
				break;
			}
			case JOB_UPDATE: {
				// the amended job keeps the status it has here
				galratraJob j = galratraJob.fromString(data);
				j.setJobStatus(STATUSMANAGER.getCurrentJob(_c).getJobStatus());
				STATUSMANAGER.setCurrentJob(_c, j);
				BROADCASTERS.JobAmended(_c);
				break;
			}
			case PRICE_UPDATE: {
				galratraJob j = STATUSMANAGER.getCurrentJob(_c);
				j.updatePrice(data);
				STATUSMANAGER.setCurrentJob(_c, j);
				BROADCASTERS.PriceUpdated(_c);
				if (SETTINGSMANAGER.SETTINGS.SPEAK_PRICES.parseBoolean(_c)) {
					SOUNDMANAGER.announcePrice(_c, data);
				}
				break;
			}
			case SETONROUTE:
				setJobStatus(_c, galratraJob.JOB_STATUS.ON_ROUTE);
				break;
			case SETSTP:
				setJobStatus(_c, galratraJob.JOB_STATUS.STP);
				break;
			case SETPOB:
				setJobStatus(_c, galratraJob.JOB_STATUS.POB);
				break;
			case SETSTC:
				setJobStatus(_c, galratraJob.JOB_STATUS.STC);
				break;
			case SETCLEAR:
				endJob(_c, true);
				break;
			case AKREJECTAFTERACCEPT:
				endJob(_c, false);
				if (!data.isEmpty()) {
					STATUSMANAGER.setStatusBarText(_c, HandyTools.Strings.parseNewLines(data));
				}
				break;

			case DRIVERMESSAGE:
			case SPOKENMESSAGE: {
				boolean confirm = secondary.equals("1");
				STATUSMANAGER.DriverMessage.MODE mode = (_m.getMessageType() == uiMessage.UIMESSAGE_TYPE.SPOKENMESSAGE)
						? STATUSMANAGER.DriverMessage.MODE.DISPLAY_AND_SPEAK : STATUSMANAGER.DriverMessage.MODE.DEFAULT;
				addDriverMessage(_c, mode, HandyTools.Strings.parseNewLines(data), confirm);
				break;
			}
			case CARSJOBSMESSAGE:
				sendDataBroadcast(_c, BROADCASTERS.CARS_WORK_UPDATE, data);
				break;
			case FUTUREJOBSMESSAGE:
				sendDataBroadcast(_c, BROADCASTERS.FUTURE_JOBS_UPDATE, data);
				break;
			case NEW_JOB_TOTALS:
				SETTINGSMANAGER.putJobTotal(_c, data, secondary.equals("1"));
				sendDataBroadcast(_c, BROADCASTERS.JOB_TOTALS_UPDATE, data);
				break;

			case BREAKSTART:
				STATUSMANAGER.setAppState(_c, "onbreak");
				break;
			case BREAKEND:
				STATUSMANAGER.setAppState(_c, "loggedon");
				break;

			case PLOTUPDATE:
				reloadZones(_c);
				break;
			case GETNEWSETTINGS:
				reloadSettings(_c);
				break;

			case TOAST:
				cdToast.showLong(uiContext(_c), HandyTools.Strings.parseNewLines(data));
				break;
			case NAVIGATE:
				Globals.CrossFunctions.startNavigate(uiContext(_c), data, secondary);
				break;
			case SEND_SMS:
				if (STATUSMANAGER.getBoolean(_c, STATUSMANAGER.STATUSES.ALLOW_LOCAL_SMS)) {
					InteropServices.sendSms(_c, data, HandyTools.Strings.parseNewLines(secondary));
				}
				break;
			case UPDATE_AVAILABLE:
				addDriverMessage(_c, STATUSMANAGER.DriverMessage.MODE.DEFAULT,
						data.isEmpty() ? "An update for this app is available." : HandyTools.Strings.parseNewLines(data), false);
				break;
			case UPDATE_REQUIRED:
				addDriverMessage(_c, STATUSMANAGER.DriverMessage.MODE.DEFAULT,
						data.isEmpty() ? "An update for this app is required." : HandyTools.Strings.parseNewLines(data), false);
				break;
			case RESET_PDA:
				SETTINGSMANAGER.reset(_c, false);
				BROADCASTERS.Quit(_c);
				break;
			case WORK_WAITING_AT_DESTINATION:
				SOUNDMANAGER.playWorkAvailableSound(_c);
				break;
			case PONG:
				// acknowledgement only
				break;

			default:
				if (!data.isEmpty()) {
					STATUSMANAGER.setStatusBarText(_c, HandyTools.Strings.parseNewLines(data));
				}
		}
	}

	/**
	 * The screen in front, for toasts and screens started from here; the given context when none.
	 */
	private static Context uiContext(Context _c) {
		return (STATUSMANAGER.CURRENT_ACTIVITY != null) ? STATUSMANAGER.CURRENT_ACTIVITY : _c;
	}

	private static void setJobStatus(Context _c, galratraJob.JOB_STATUS _status) {
		galratraJob j = STATUSMANAGER.getCurrentJob(_c);
		j.setJobStatus(_status);
		STATUSMANAGER.setCurrentJob(_c, j);
		STATUSMANAGER.setAppState(_c, "onjob");
		sendJobStatusUpdate(_c);
	}

	/**
	 * The current job ends: kept in the history when _toHistory, status NOT_ON_JOB, app state
	 * loggedon.
	 */
	private static void endJob(Context _c, boolean _toHistory) {
		galratraJob j = STATUSMANAGER.getCurrentJob(_c);
		// a rejected offer was never the driver's job, so it is no cleared job either
		if (_toHistory && j.getJobStatus() != galratraJob.JOB_STATUS.NOT_ON_JOB && j.getJobStatus() != galratraJob.JOB_STATUS.REJECTING) {
			JOBHISTORYMANAGER.addHistoricalJob(_c, j);
		}
		STATUSMANAGER.setCurrentJob(_c, galratraJob.fromString(""));
		STATUSMANAGER.setAppState(_c, "loggedon");
		sendJobStatusUpdate(_c);
	}

	private static void sendJobStatusUpdate(Context _c) {
		Intent i = new Intent(BROADCASTERS.JOB_STATUS_UPDATE);
		i.setPackage(_c.getPackageName());
		_c.sendBroadcast(i);
	}

	private static void sendDataBroadcast(Context _c, String _action, String _data) {
		Intent i = new Intent(_action);
		i.putExtra("MESSAGE_DATA", _data);
		i.setPackage(_c.getPackageName());
		_c.sendBroadcast(i);
	}

	private static void addDriverMessage(Context _c, STATUSMANAGER.DriverMessage.MODE _mode, String _text, boolean _confirm) {
		STATUSMANAGER.DriverMessage m = new STATUSMANAGER.DriverMessage(_mode, STATUSMANAGER.DriverMessage.TYPE.DATA_MESSAGE,
				STATUSMANAGER.DriverMessage.BOX.INBOX, new Date().getTime(), _text, _confirm, !_confirm);
		STATUSMANAGER.addDriverMessage(_c, m);
		SOUNDMANAGER.playNewMessageSound(_c);
	}

	private static void reloadZones(final Context _c) {
		new Thread() {
			@Override
			public void run() {
				Globals.ZoneFileResult r = Globals.getZoneFile(_c, SETTINGSMANAGER.SETTINGS.COMPANY_ID.getValue(_c),
						SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN.getValue(_c));
				if (r.wasSuccessful()) {
					SETTINGSMANAGER.putZoneFile(_c, r.getZoneFile());
					SETTINGSMANAGER.loadPlots(_c, true);
					// waits for the load, so the screens read the new plots
					SETTINGSMANAGER.getPlotsAll(_c);
					BROADCASTERS.PlotUpdated(_c, true);
				} else {
					ErrorActivity.genericReportableError("Zone File Update Failed", r.getException());
				}
			}
		}.start();
	}

	/**
	 * Fetched as Dialog_Startup fetches it, and stored with readSettingsData and putGroup.
	 */
	private static void reloadSettings(final Context _c) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = Globals.getGalraTraDataUrl() + "pdasettings/index.aspx"
							+ Globals.WebTools.getAuthQueryString(_c, SETTINGSMANAGER.SETTINGS.COMPANY_ID.getValue(_c),
							SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN.getValue(_c), "0") + Globals.rot13("&method=get");
					String s = Globals.WebTools.getWebPage(url);
					if (!s.equals("n") && !s.equals("")) {
						paramGroup p = SETTINGSMANAGER.readSettingsData(s);
						if (p != null) {
							SETTINGSMANAGER.putGroup(_c, p);
							STATUSMANAGER.setStatusBarText(_c, "New Settings Downloaded");
						}
					}
				} catch (Exception ex) {
					ErrorActivity.genericReportableError("Settings Update Failed", ex);
				}
			}
		}.start();
	}

	// SCREEN SWITCHES

	/**
	 * The ACTIVITYSWITCH broadcast names a screen by its class's simple name.
	 */
	private static Class<?> activityFor(String _name) {
		if (LoggedInHost.class.getSimpleName().equals(_name)) return LoggedInHost.class;
		if (LoginActivity.class.getSimpleName().equals(_name)) return LoginActivity.class;
		if (Launcher.class.getSimpleName().equals(_name)) return Launcher.class;
		return null;
	}

	private void doSwitch(Intent _switch) {
		Class<?> target = activityFor(_switch.getStringExtra("MESSAGE_DATA"));
		if (target == null) {
			DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, DEBUG_TAG, "no screen " + _switch.getStringExtra("MESSAGE_DATA"));
			return;
		}
		Intent i = new Intent(this, target);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		String extra = _switch.getStringExtra("MESSAGE_EXTRA");
		if (extra != null) {
			i.putExtra("MESSAGE_EXTRA", extra);
		}
		Globals.StartActivity(this, i);
	}

	private class SwitchReceiver extends BroadcastHandler {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			// only the app's own switch and release broadcasts carry the header
			if (!MorphStrings.BROADCAST_HEADER.equals(_intent.getStringExtra(BroadcastHandler.CORRECT_PACKAGE_CHECK))) {
				return;
			}

			if (BROADCASTERS.LOCK_RELEASE.equals(_intent.getAction())) {
				if (oPendingSwitch != null) {
					Intent pending = oPendingSwitch;
					oPendingSwitch = null;
					doSwitch(pending);
				}
				return;
			}

			boolean forced = String.valueOf(true).equals(_intent.getStringExtra(BroadcastHandler.FORCE_ACTIVITY_SWITCH));
			if (STATUSMANAGER.isLocked() && !forced) {
				// the latest switch wins once the lock is released
				oPendingSwitch = _intent;
			} else {
				oPendingSwitch = null;
				doSwitch(_intent);
			}
		}
	}

	private class UserRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			try {
				handleUserRequest(_intent);
			} catch (Exception ex) {
				ErrorActivity.genericReportableError("Data Service User Request Error", ex);
			}
		}
	}

	// UPDATE PACKAGE DOWNLOAD (Dialog_Update)

	@Override
	public void onUpdatePackageDownloadComplete() {
		DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_DEBUG, DEBUG_TAG, "update package downloaded");
		addDriverMessage(this, STATUSMANAGER.DriverMessage.MODE.DEFAULT, "The app update has downloaded.", false);
	}

	@Override
	public void onUpdatePackageDownloadFailed(FAIL_REASON _reason) {
		DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, DEBUG_TAG, "update package download failed: " + _reason);
		addDriverMessage(this, STATUSMANAGER.DriverMessage.MODE.DEFAULT, "The app update could not be downloaded.", false);
	}

	@Override
	public void onUpdatePackageDownloadCancelled() {
		DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_DEBUG, DEBUG_TAG, "update package download cancelled");
	}
}
