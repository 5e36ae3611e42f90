package com.galratra.driverapp.beta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's live status. Like the settings, every status is a Settable stored as a string in the
 * default SharedPreferences, so every screen and the data service see the same values. Only the
 * screen lock and CURRENT_ACTIVITY live in memory.
 */
public class STATUSMANAGER {

    /**
     * The activity most recently created (AnyActivity sets it), for code that has no context.
     */
    public static Activity CURRENT_ACTIVITY = null;

    /**
     * Held by a screen that must not be switched away from (a driver message on show).
     */
    private static boolean sLocked = false;

    private static final String EMPTY_FIREBASE_ID = "";
    private static final String CONFLICTING_PACKAGE = "com.galratra.driverapp.beta";

    public enum INSTALL_SOURCE {
        GOOGLE_PLAY, CAB_DESPATCH_HOSTED, UNKNOWN
    }

    /**
     * Keys start "st_" so they never meet a settings key.
     */
    public static class STATUSES {
        public final static Settable CHECK_IN_ATTEMPTS = new Settable("st_checkins", 0);
        public final static Settable CHECK_IN_ATTEMPTS_FAKE = new Settable("st_checkins_f", 0);
        public final static Settable HAS_DEBUG_CONNECTOR = new Settable("st_debugcon", false);
        public final static Settable HAS_NETWORK_CONNECTION = new Settable("st_network", false);
        public final static Settable CURRENT_LAT = new Settable("st_lat", "0");
        public final static Settable CURRENT_LON = new Settable("st_lon", "0");
        public final static Settable CURRENT_SPEED = new Settable("st_speed", "0");
        public final static Settable CURRENT_PLOT = new Settable("st_plot", plot.ERROR_PLOT);
        public final static Settable ALLOW_LOCAL_SMS = new Settable("st_localsms", false);
        public final static Settable STORED_PASSWORD = new Settable("st_password", "NOT_SET");
        public final static Settable NO_NO_SHOW = new Settable("st_nonoshow", false);
        public final static Settable MOCK_IMEI = new Settable("st_mockimei", "NOT_SET");
        public final static Settable MOCK_SIM_NO = new Settable("st_mocksim", "NOT_SET");
        /**
         * A date joda's DateTime parses; the default is long past.
         */
        public final static Settable LAST_ENGINEER_SESSION = new Settable("st_engsession", "1970-01-01");
        public final static Settable IS_PANIC = new Settable("st_panic", false);

        /**
         * Set by configPinLogin for a PIN login.
         */
        public final static Settable PIN_LOGIN_DRIVER = new Settable("st_pin_driver", "");
        public final static Settable PIN_LOGIN_VEHICLE = new Settable("st_pin_vehicle", "");
        public final static Settable PIN_LOGIN_PIN = new Settable("st_pin_pin", "");

        private final static Settable APP_STATE = new Settable("st_appstate", "launcher");
        private final static Settable CURRENT_JOB = new Settable("st_job", "");
        private final static Settable STATUS_BAR_TEXT = new Settable("st_statusbar", "");
        private final static Settable DRIVER_MESSAGES = new Settable("st_drivermessages", "");
        private final static Settable FIREBASE_ID = new Settable("st_firebase", EMPTY_FIREBASE_ID);
    }

    public static String getString(Context _c, Settable _s) {
        return _s.getValue(_c);
    }

    public static boolean putString(Context _c, Settable _s, String _value) {
        return _s.putValue(_c, _value);
    }

    public static int getInt(Context _c, Settable _s) {
        return _s.parseInteger(_c);
    }

    public static boolean putInt(Context _c, Settable _s, int _value) {
        return _s.putValue(_c, _value);
    }

    public static Boolean getBoolean(Context _c, Settable _s) {
        return _s.parseBoolean(_c);
    }

    public static boolean putBoolean(Context _c, Settable _s, boolean _value) {
        return _s.putValue(_c, _value);
    }

    /**
     * One of launcher, loggedoff, loggedon, paused, onbreak, waitingtime, onjob.
     */
    public static String getAppState(Context _c) {
        return STATUSES.APP_STATE.getValue(_c);
    }

    public static void setAppState(Context _c, String _state) {
        STATUSES.APP_STATE.putValue(_c, _state);
    }

    public static Boolean isLoggedIn(Context _c) {
        String state = getAppState(_c);
        return !state.equals("launcher") && !state.equals("loggedoff");
    }

    /**
     * The empty job (status NOT_ON_JOB) when none is kept.
     */
    public static galratraJob getCurrentJob(Context _c) {
        return galratraJob.fromString(STATUSES.CURRENT_JOB.getValue(_c));
    }

    public static void setCurrentJob(Context _c, galratraJob _job) {
        STATUSES.CURRENT_JOB.putValue(_c, _job.toString());
    }

    public static void setCurrentLocation(Context _c, pdaLocation _location) {
        STATUSES.CURRENT_LAT.putValue(_c, String.valueOf(_location.getLat()));
        STATUSES.CURRENT_LON.putValue(_c, String.valueOf(_location.getLon()));
        STATUSES.CURRENT_SPEED.putValue(_c, String.valueOf(_location.getSpeed()));
        STATUSES.CURRENT_PLOT.putValue(_c, _location.getPlot().getShortName());
    }

    /**
     * The plot is kept by its short name and found again among all plots; the error plot when it
     * is not there.
     */
    public static pdaLocation getCurrentLocation(Context _c) {
        String plotName = STATUSES.CURRENT_PLOT.getValue(_c);
        plot p = plot.errorPlot();

        if (!plotName.equals(plot.ERROR_PLOT)) {
            plotList plots = SETTINGSMANAGER.getPlotsAll(_c);
            if (plots != null) {
                p = plots.getPlotByShortName(plotName);
            }
        }

        return new pdaLocation(_c, STATUSES.CURRENT_LAT.parseDouble(_c), STATUSES.CURRENT_LON.parseDouble(_c),
                STATUSES.CURRENT_SPEED.parseDouble(_c), 0.0, 0L, -1.0, p);
    }

    public static String getStatusBarText(Context _c) {
        return STATUSES.STATUS_BAR_TEXT.getValue(_c);
    }

    /**
     * Stores the text and tells the status bars (STATUS_UPDATE).
     */
    public static void setStatusBarText(Context _c, String _text) {
        STATUSES.STATUS_BAR_TEXT.putValue(_c, _text);

        Intent i = new Intent(BROADCASTERS.STATUS_UPDATE);
        i.setPackage(_c.getPackageName());
        _c.sendBroadcast(i);
    }

    /**
     * Clears the session's live status: app state back to launcher, no current job, empty status
     * bar, no panic, no no-show block, the lock released. Messages, location, device ids and
     * counters stay.
     */
    public static void Reset(Context _c) {
        STATUSES.APP_STATE.reset(_c);
        STATUSES.CURRENT_JOB.reset(_c);
        STATUSES.STATUS_BAR_TEXT.reset(_c);
        STATUSES.IS_PANIC.reset(_c);
        STATUSES.NO_NO_SHOW.reset(_c);
        sLocked = false;
    }

    public static void aquireLock() {
        sLocked = true;
    }

    /**
     * Also sends LOCK_RELEASE, so a screen switch held back by the lock can go ahead.
     */
    public static void releaseLock(Context _c) {
        sLocked = false;
        BROADCASTERS.ReleaseLock(_c);
    }

    public static boolean isLocked() {
        return sLocked;
    }

    // DRIVER MESSAGES

    /**
     * A message for the driver. The string form is '~'-separated: mode ~ type ~ box ~ time ~
     * confirmation required ~ confirmed ~ displayed ~ text, flags "1" for true, newlines in the
     * text as "\n" escapes; fromString reads it back.
     */
    public static class DriverMessage {
        public enum MODE {
            DEFAULT, DISPLAY_AND_SPEAK
        }

        public enum TYPE {
            DATA_MESSAGE
        }

        public enum BOX {
            INBOX, ALL
        }

        private MODE oMode;
        private TYPE oType;
        private BOX oBox;
        private long oTime;
        private String oMessage;
        private boolean oConfirmationRequired;
        private boolean oConfirmed;
        private boolean oDisplayed;

        /**
         * _time is when the message came (milliseconds since 1970). A message that needs no
         * confirmation never counts as unconfirmed, whatever _confirmed says.
         */
        public DriverMessage(MODE _mode, TYPE _type, BOX _box, long _time, String _message, boolean _confirmationRequired, boolean _confirmed) {
            oMode = _mode;
            oType = _type;
            oBox = _box;
            oTime = _time;
            oMessage = _message;
            oConfirmationRequired = _confirmationRequired;
            oConfirmed = _confirmed;
            oDisplayed = false;
        }

        public MODE getMode() {
            return oMode;
        }

        public String getMessage() {
            return oMessage;
        }

        public boolean isConfirmationRequired() {
            return oConfirmationRequired;
        }

        @Override
        public String toString() {
            return oMode.name() + "~" + oType.name() + "~" + oBox.name() + "~" + oTime + "~"
                    + (oConfirmationRequired ? "1" : "0") + "~" + (oConfirmed ? "1" : "0") + "~"
                    + (oDisplayed ? "1" : "0") + "~" + HandyTools.Strings.replaceNewLines(oMessage);
        }

        public static DriverMessage fromString(String _message) {
            String[] f = _message.split("~", 8);
            DriverMessage m = new DriverMessage(MODE.valueOf(f[0]), TYPE.valueOf(f[1]), BOX.valueOf(f[2]),
                    Long.parseLong(f[3]), HandyTools.Strings.parseNewLines(f[7]), f[4].equals("1"), f[5].equals("1"));
            m.oDisplayed = f[6].equals("1");
            return m;
        }

        private boolean isSameMessage(DriverMessage _other) {
            return oTime == _other.oTime && oMode == _other.oMode && oType == _other.oType && oBox == _other.oBox
                    && oMessage.equals(_other.oMessage);
        }
    }

    /**
     * Stored one a line, oldest first.
     */
    private static List<DriverMessage> readDriverMessages(Context _c) {
        List<DriverMessage> messages = new ArrayList<DriverMessage>();

        for (String s : STATUSES.DRIVER_MESSAGES.getValue(_c).split("\n")) {
            if (!s.isEmpty()) {
                messages.add(DriverMessage.fromString(s));
            }
        }

        return messages;
    }

    private static void writeDriverMessages(Context _c, List<DriverMessage> _messages) {
        StringBuilder sb = new StringBuilder();

        for (DriverMessage m : _messages) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(m.toString());
        }

        STATUSES.DRIVER_MESSAGES.putValue(_c, sb.toString());
    }

    public static synchronized void addDriverMessage(Context _c, DriverMessage _m) {
        List<DriverMessage> messages = readDriverMessages(_c);
        messages.add(_m);
        writeDriverMessages(_c, messages);
    }

    /**
     * BOX.ALL gives every message.
     */
    public static synchronized List<DriverMessage> getDriverMessages(Context _c, DriverMessage.BOX _box) {
        List<DriverMessage> messages = new ArrayList<DriverMessage>();

        for (DriverMessage m : readDriverMessages(_c)) {
            if (_box == DriverMessage.BOX.ALL || m.oBox == _box) {
                messages.add(m);
            }
        }

        return messages;
    }

    /**
     * The messages not yet displayed, oldest first.
     */
    public static synchronized List<DriverMessage> getUnreadDriverMessages(Context _c) {
        List<DriverMessage> messages = new ArrayList<DriverMessage>();

        for (DriverMessage m : readDriverMessages(_c)) {
            if (!m.oDisplayed) {
                messages.add(m);
            }
        }

        return messages;
    }

    /**
     * The oldest message that needs a confirmation it has not had, or null.
     */
    public static synchronized DriverMessage getFirstUnconfirmedDriverMessage(Context _c) {
        for (DriverMessage m : readDriverMessages(_c)) {
            if (m.oConfirmationRequired && !m.oConfirmed) {
                return m;
            }
        }

        return null;
    }

    public static synchronized DriverMessage setDriverMessageToDisplayed(Context _c, DriverMessage _m) {
        return updateDriverMessage(_c, _m, true, false);
    }

    public static synchronized DriverMessage setDriverMessageToConfirmed(Context _c, DriverMessage _m) {
        return updateDriverMessage(_c, _m, false, true);
    }

    /**
     * Marks the stored copy of _m and returns it. A message no longer stored is marked and
     * returned as it is; null gives null.
     */
    private static DriverMessage updateDriverMessage(Context _c, DriverMessage _m, boolean _displayed, boolean _confirmed) {
        if (_m == null) {
            return null;
        }

        List<DriverMessage> messages = readDriverMessages(_c);
        DriverMessage updated = _m;

        for (DriverMessage m : messages) {
            if (m.isSameMessage(_m)) {
                updated = m;
                break;
            }
        }

        if (_displayed) {
            updated.oDisplayed = true;
        }
        if (_confirmed) {
            updated.oConfirmed = true;
        }

        writeDriverMessages(_c, messages);
        return updated;
    }

    // FIREBASE

    /**
     * getEmptyFirebaseId() until a token has been stored.
     */
    public static String getFirebaseInstanceId(Context _c) {
        return STATUSES.FIREBASE_ID.getValue(_c);
    }

    public static void setFirebaseInstanceId(Context _c, String _id) {
        STATUSES.FIREBASE_ID.putValue(_c, _id);
    }

    public static String getEmptyFirebaseId() {
        return EMPTY_FIREBASE_ID;
    }

    // THE INSTALLED APP

    /**
     * Version name, code and build flavour, e.g. "5.08p-d (5080000) GalraTra_GooglePlayHosted".
     */
    public static String getExquisiteAppVersion(Context _c) {
        return BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ") " + BuildConfig.FLAVOR;
    }

    public static String getAppVersionNumber(Context _c) {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    /**
     * When the app was first installed, as dd/MM/yyyy HH:mm.
     */
    public static String getInstallDate(Context _c) {
        try {
            PackageInfo pi = _c.getPackageManager().getPackageInfo(_c.getPackageName(), 0);
            return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(pi.firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    /**
     * Installed from Google Play when the Play store installed it; otherwise a hosted build flavour
     * is the vendor's own download.
     */
    @SuppressWarnings("deprecation")
    public static INSTALL_SOURCE getInstallSource(Context _c) {
        String installer = _c.getPackageManager().getInstallerPackageName(_c.getPackageName());

        if ("com.android.vending".equals(installer)) {
            return INSTALL_SOURCE.GOOGLE_PLAY;
        }

        if (BuildConfig.FLAVOR.contains("Hosted")) {
            return INSTALL_SOURCE.CAB_DESPATCH_HOSTED;
        }

        return INSTALL_SOURCE.UNKNOWN;
    }

    /**
     * True while the older beta app is still installed.
     */
    public static Boolean hasConflictingPackages(Context _c) {
        return Globals.CrossFunctions.checkForPackageExist(_c, CONFLICTING_PACKAGE);
    }

    public static Boolean hasDebugConnector(Context _c) {
        return getBoolean(_c, STATUSES.HAS_DEBUG_CONNECTOR);
    }

    /**
     * Keeps the driver, vehicle and PIN typed for a PIN login; the login request sends them.
     */
    public static void configPinLogin(Context _c, String _driver, String _vehicle, String _pin) {
        STATUSES.PIN_LOGIN_DRIVER.putValue(_c, _driver);
        STATUSES.PIN_LOGIN_VEHICLE.putValue(_c, _vehicle);
        STATUSES.PIN_LOGIN_PIN.putValue(_c, _pin);
    }

    /**
     * Writing the airplane-mode setting needs a system app (WRITE_SECURE_SETTINGS); anywhere else
     * Android refuses, and the refusal is only logged.
     */
    public static void setFlightMode(Context _c, boolean _on) {
        try {
            Settings.Global.putInt(_c.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, _on ? 1 : 0);
            Intent i = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            i.putExtra("state", _on);
            _c.sendBroadcast(i);
        } catch (SecurityException e) {
            DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, "STATUSMANAGER", "Flight mode not changed: " + e.getMessage());
        }
    }
}
