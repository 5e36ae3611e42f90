/*
 * Stores the app's settings as strings in the default SharedPreferences, each addressed by a
 * Settable key-and-default pair, and adds typed helpers on top. Plot lists are parsed from the
 * stored PLOTS string on a background thread into three static caches, and the plot getters poll a
 * loading flag until parsing ends. Preset messages and the debug list are kept as one string
 * joined by '§', and job totals as one string joined by '#'. Lock-down, full-screen, navigation,
 * SignalR host and card payment answers each come from combining several stored settings.
 */
package com.galratra.driverapp.beta;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galratra.driverapp.beta.activities2017.ComposeMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class SETTINGSMANAGER {
    /**
     * Caches filled only by loadPlots from the same PLOTS string, with filter arguments 0, 1 and
     * 99. They stay null until a load succeeds, and are volatile so writes from the loader thread
     * are seen by getter threads.
     */
    private static volatile plotList sPlotsAll = null;
    private static volatile plotList sPlotsNormal = null;
    private static volatile plotList sPlotsRank = null;
    /**
     * Set on the caller's thread when loadPlots starts and cleared by its worker after parsing,
     * whether parsing succeeded or failed; every plot getter waits on it.
     */
    private static volatile boolean loadingPlots = false;
    public static boolean RESET_PENDING = false;
    /**
     * Written into DATA_WARNING_ACCEPT_VERSION by reset, so a cleared install counts this warning
     * version as already accepted.
     */
    public static final Integer CURRENT_DATA_WARNING_VERSION = 2;


    /**
     * Returns a fixed package name string; no stored setting changes it.
     */
    public static final String getTaxiMeterPackageName() {
        return "com.planetcoops.android.taximeter";
    }

    /**
     * Removes every key in the default preferences with a synchronous commit, so each Settable
     * reads its default afterwards. _devMode is not read.
     */
    public static void reset(Context _c, Boolean _devMode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_c);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

        // Runs after the commit so the clear cannot remove it.
        SETTINGS.DATA_WARNING_ACCEPT_VERSION.putValue(_c, CURRENT_DATA_WARNING_VERSION);
    }

    /**
     * Starts a load only when this cache is null, then sleeps in one-second steps while any load
     * runs, blocking the calling thread. If parsing threw, the cache can still be null on return.
     */
    public static plotList getPlotsNormal(Context _c) {
        if (sPlotsNormal == null) {
            loadPlots(_c, false);
        }

        // A load started elsewhere also makes this wait, even when the cache was already filled.
        while (loadingPlots) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return sPlotsNormal;
    }

    /**
     * Same wait-and-return pattern as getPlotsNormal, returning the cache parsed with argument 99.
     */
    public static plotList getPlotsAll(Context _c) {
        if (sPlotsAll == null) {
            loadPlots(_c, false);
        }

        while (loadingPlots) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return sPlotsAll;
    }

    /**
     * Same pattern again, returning the cache parsed with argument 1.
     */
    public static plotList getPlotsRank(Context _c) {
        if (sPlotsRank == null) {
            loadPlots(_c, false);
        }

        while (loadingPlots) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return sPlotsRank;
    }

    /**
     * Splits the stored string on '§' and drops empty pieces, so "" gives [] and "§a§§b" gives
     * ["a","b"]. With _includeNewMessageItem, ComposeMessage.NEW_MESSAGE goes first, e.g. "§a§b"
     * gives [NEW_MESSAGE,"a","b"].
     */
    private static String[] getStringArray(Context _c, Settable _setting, Boolean _includeNewMessageItem) {
        String msgs = get(_c, _setting);

        // split takes a regex, but '§' has no special meaning there, so it splits literally.
        String[] presets = msgs.split(String.valueOf('§'));
        List<String> allMsgs = new ArrayList<String>();

        if (_includeNewMessageItem) {
            allMsgs.add(ComposeMessage.NEW_MESSAGE);
        }

        for (String s : presets) {
            if (!s.isEmpty())
                allMsgs.add(s);
        }

        return allMsgs.toArray(new String[allMsgs.size()]);
    }

    /**
     * Returns false without writing when the exact text is already in the list, which includes
     * NEW_MESSAGE. Otherwise appends '§' and the text and returns the commit result. Appending to
     * "" gives "§Hi"; the leading empty piece is dropped on read.
     */
    private static Boolean addToStringArray(Context _c, Settable _s, String _message) {
        String[] presets = getStringArray(_c, _s, true);

        if (Arrays.asList(presets).contains(_message))
            return false;

        // Swapping '§' for '!' stops one message from being split into two entries when read back.
        String safemessage = _message.replace('§', '!');

        String msgs = _s.getValue(_c);
        msgs += '§';
        msgs += safemessage;

        return _s.putValue(_c, msgs);
    }

    /**
     * Rebuilds the list from scratch: reads all entries, clears the setting, then re-adds every
     * entry except _message and _ignoreValue in their old order, one commit per entry. Example:
     * "§a§b§c" minus "b" becomes "§a§c".
     */
    private static void removeFromStringArray(Context _c, Settable _s, String _message, String _ignoreValue) {
        String[] currentMessages = getStringArray(_c, _s, true);

        // Cleared before the loop so the re-adds start from an empty list instead of appending to
        // the old one.
        _s.putValue(_c, "");

        for (String s : currentMessages) {
            // Skipping _ignoreValue keeps the NEW_MESSAGE item, which getStringArray inserted,
            // from being saved as a real entry.
            if (!s.equals(_message) && !s.equals(_ignoreValue) && !s.isEmpty()) {
                addToStringArray(_c, _s, s);
            }
        }
    }

    /**
     * The first element is always ComposeMessage.NEW_MESSAGE, followed by the stored presets.
     */
    public static String[] getDriverMessagePresets(Context _c) {
        return getStringArray(_c, SETTINGS.DRIVER_MESSAGE_PRESETS, true);
    }


    public static String[] getNoShowReasonPresets(Context _c) {
        return getStringArray(_c, SETTINGS.NO_SHOW_REASONS, true);
    }

    public static Boolean addDriverMessagePreset(Context _c, String _message) {
        return addToStringArray(_c, SETTINGS.DRIVER_MESSAGE_PRESETS, _message);
    }

    public static Boolean addNoShowMessagePreset(Context _c, String _message) {
        return addToStringArray(_c, SETTINGS.NO_SHOW_REASONS, _message);
    }

    public static void removeDriverMessage(Context _c, String _message) {
        removeFromStringArray(_c, SETTINGS.DRIVER_MESSAGE_PRESETS, _message, ComposeMessage.NEW_MESSAGE);
    }

    public static void removeNoShowMessage(Context _c, String _message) {
        removeFromStringArray(_c, SETTINGS.NO_SHOW_REASONS, _message, ComposeMessage.NEW_MESSAGE);
    }

    /**
     * Unlike the preset lists, this one has no NEW_MESSAGE item in front.
     */
    public static String[] getDebugList(Context _c) {
        return getStringArray(_c, SETTINGS.DEBUG_LIST, false);
    }

    /**
     * The duplicate check still compares against a list containing NEW_MESSAGE, so that exact text
     * is never added.
     */
    public static Boolean addToDebugList(Context _c, String _message) {
        return addToStringArray(_c, SETTINGS.DEBUG_LIST, _message);
    }

    /**
     * Stores only the raw plot string; the caches change only when loadPlots next runs.
     */
    public static void putZoneFile(Context _c, String _plots) {
        SETTINGSMANAGER.put(_c, SETTINGS.PLOTS, _plots);
    }

    /**
     * Parses PLOTS three times on a new thread. On any exception it resets PLOTS to its default,
     * stores a recovery error message and calls BROADCASTERS.Quit. The status bar text is set only
     * after the flag is cleared, and only when _announce is true.
     */
    public static void loadPlots(final Context _c, final Boolean _announce) {
        // Set before the thread starts so a getter called right after this returns already sees a
        // load in progress.
        loadingPlots = true;
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    sPlotsNormal = plotList.fromString(_c, SETTINGSMANAGER.SETTINGS.PLOTS.getValue(_c), 0);
                    sPlotsRank = plotList.fromString(_c, SETTINGSMANAGER.SETTINGS.PLOTS.getValue(_c), 1);
                    sPlotsAll = plotList.fromString(_c, SETTINGSMANAGER.SETTINGS.PLOTS.getValue(_c), 99);
                } catch (Exception e) {
                    SETTINGSMANAGER.SETTINGS.PLOTS.reset(_c);
                    SETTINGSMANAGER.SETTINGS.ERROR_MESSAGE.putValue(_c, _c.getString(R.string.error_message_data_recovery));
                    BROADCASTERS.Quit(_c);
                }

                // Cleared after both the success and failure paths, so waiting getters are
                // released even when parsing failed.
                loadingPlots = false;

                if (_announce) {
                    STATUSMANAGER.setStatusBarText(_c, "New Plots Downloaded");
                }
            }
        };
        t.start();
    }

    /**
     * Every setting is read as a String; the Settable's default is returned when the key is
     * absent.
     */
    public static String get(Context _c, Settable _s) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(_c);
        return p.getString(_s.getKey(), _s.getDefaultValue());
    }

    public static boolean put(Context _c, Settable _s, String _value) {
        return putRaw(_c, _s.getKey(), _value);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public static boolean putRaw(Context _c, String _key, String _value) {
        SharedPreferences.Editor e;

        e = PreferenceManager.getDefaultSharedPreferences(_c).edit();
        e.putString(_key, _value);
        return e.commit();
    }

    /**
     * All params go through one editor, so a single commit writes them together, with each param
     * name used directly as the key.
     */
    public static boolean putGroup(Context _c, paramGroup _p) {
        SharedPreferences.Editor e;

        e = PreferenceManager.getDefaultSharedPreferences(_c).edit();
        for (param p : _p.getParamList()) {
            e.putString(p.getName(), p.getValue());
        }

        return e.commit();

    }

    /**
     * Totals are joined by '#'. Data ending in ':' gets "0" appended, so "12:" is stored as
     * "12:0". With _day0, or while nothing is stored, the list starts again with just _data;
     * otherwise _data is appended after the stored value.
     */
    public static boolean putJobTotal(Context _c, String _data, Boolean _day0) {
        // Starts empty so that with _day0 the first-entry branch below is taken after the reset.
        String jobTots = "";

        if (_data.endsWith(":"))
            _data += "0";

        if (_day0) {
            SETTINGS.JOB_TOTALS.reset(_c);
        } else {
            jobTots = SETTINGS.JOB_TOTALS.getValue(_c);
        }

        // The "NOT_SET" default counts as empty, so the first total replaces it instead of
        // producing "NOT_SET#12:0".
        if (jobTots.equals("") || jobTots.equals(SETTINGS.JOB_TOTALS.getDefaultValue()))
            return SETTINGS.JOB_TOTALS.putValue(_c, _data);

        return SETTINGS.JOB_TOTALS.putValue(_c, jobTots + "#" + _data);
    }

    /**
     * With nothing stored this returns ["NOT_SET"], the default value.
     */
    public static String[] getJobTotals(Context _c) {
        return SETTINGS.JOB_TOTALS.getValue(_c).split(Pattern.quote("#"));
    }

    /**
     * Splits the result of Globals.rot13 on '#' into entries, then each entry on '=' into name and
     * value. An entry without '=' throws at segments[1] and is logged and skipped, and "a=b=c"
     * keeps only "b". Returns null if a step outside the loop throws.
     */
    public static paramGroup readSettingsData(String _settingsData) {
        try {
            String[] settings = Globals.rot13(_settingsData).split("#");
            paramGroup finalSettings = new paramGroup();

            for (String s : settings) {
                String[] segments = s.split("=");

                try {
                    finalSettings.addParam(segments[0], segments[1]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return finalSettings;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Kit-kat lock-down wins when both flags are set. Boolean.valueOf is true only for "true" in
     * any letter case, so any other text means off.
     */
    public static String getLockDownMode(Context _c) {
        Boolean lockdownkitkat = Boolean.valueOf(SETTINGS.KIT_KAT_LOCK_DOWN.getValue(_c));

        if (lockdownkitkat) {
            return LOCK_DOWN_MODES.KIT_KAT;
        }

        Boolean lockdownstandard = Boolean.valueOf(SETTINGS.LOCK_DOWN.getValue(_c));

        if (lockdownstandard) {
            return LOCK_DOWN_MODES.STANDARD;
        }

        return LOCK_DOWN_MODES.NONE;
    }

    /**
     * Kit-kat lock-down forces false and standard lock-down forces true; only with neither does
     * FULL_SCREEN decide, and it defaults to "true".
     */
    public static Boolean isFullScreen(Context _c) {
        String ldm = getLockDownMode(_c);

        if (ldm.equals(LOCK_DOWN_MODES.KIT_KAT)) {
            return false;
        }

        if (ldm.equals(LOCK_DOWN_MODES.STANDARD)) {
            return true;
        }

        return Boolean.valueOf(SETTINGS.FULL_SCREEN.getValue(_c));
    }

    /**
     * While COMPANY_ID still holds its default "null" string, navigation is off whatever
     * ENABLE_NAVIGATION says.
     */
    public static Boolean navigationAvailable(Context _c) {
        String companyID = SETTINGS.COMPANY_ID.getValue(_c);

        if (companyID.equals(SETTINGS.COMPANY_ID.getDefaultValue())) {
            return false;
        }

        return Boolean.valueOf(SETTINGS.ENABLE_NAVIGATION.getValue(_c));
    }

    /**
     * Returns "NOT_SET" unless PREFER_SIGNAL_R parses true; since its default is "false", a fresh
     * install gets "NOT_SET". Both the decision and the result are logged at warn level.
     */
    public static String getSignalRHost(Context _c) {
        Boolean overrideSignalR = !SETTINGS.PREFER_SIGNAL_R.parseBoolean(_c);
        DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN,"Override", String.valueOf(overrideSignalR));
        String retVal = overrideSignalR ? "NOT_SET" : SETTINGS.SignalRHost.getValue(_c);
        DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN,"SignalR_Host", retVal);
        return retVal;
    }

    /**
     * Returns true regardless of any stored setting.
     */
    public static Boolean logDebug() {
        return true;
    }

    /**
     * The strings getLockDownMode returns, compared with equals in isFullScreen.
     */
    public static class LOCK_DOWN_MODES {

        public static String NONE = "NONE";
        public static String STANDARD = "STANDARD";
        public static String KIT_KAT = "KIT_KAT";
    }

    /**
     * The RUN_MODE default stores NORMAL as the string "4".
     */
    public static class RunModes {
        public final static int SHORT = 3;
        public final static int NORMAL = 4;
        public final static int LONG = 5;
    }

    public static enum LOAD_MESSAGE_PRESET_TYPE {
        DRIVER_MESSAGES, NO_SHOW
    }

    /**
     * Single-character codes; the METER_TYPE setting defaults to "0", the same value as NONE.
     */
    public static class METER_TYPE {
        public static final String NONE = "0";
        public static final String LOCAL_UNFAIR_METER = "t";
        public static final String FAIR_METER = "f";
        public static final String UNFAIR_METER = "u";
    }

    /**
     * Each Settable pairs a preference key with a default. Values written under one key are not
     * found if that key string is changed. The private entries are read only through
     * getLockDownMode, isFullScreen and navigationAvailable.
     */
    public static class SETTINGS {
        public final static Settable FIXED_LOC_1_LAT = new Settable("lat_fixed_1", "12.5732");
        public final static Settable FIXED_LOC_1_LON = new Settable("lon_fixed_1", "99.9532");
        public final static Settable FIXED_LOC_2_LAT = new Settable("lat_fixed_2", "12.5795");
        public final static Settable FIXED_LOC_2_LON = new Settable("lon_fixed_2", "99.9527");
        public final static Settable LOCATION_REPORT_SOURCE = new Settable("loc_report_src", "0");

        public final static Settable COMPANY_ID = new Settable("cmpID", "null");
        public final static Settable COMPANY_NAME = new Settable("cnm", "Taxi Despatch");
        public final static Settable DRIVER_CALL_SIGN = new Settable("DRV", "-1");
        public final static Settable CIRCUIT_PIN = new Settable("DPCirc", "NOT_SET");
        private final static Settable LOCK_DOWN = new Settable("ld", "false");
        private final static Settable KIT_KAT_LOCK_DOWN = new Settable("kkld", "false");
        private final static Settable ENABLE_NAVIGATION = new Settable("havnav", "true");
        public final static Settable IP_ADDRESS = new Settable("svr", "null");
        public final static Settable PORT_NO = new Settable("p", "-1");
        public static final Settable SignalRHost = new Settable("sigrh", "NOT_SET");

        public static final Settable PREFER_SIGNAL_R = new Settable("pSigR", "false");

        public final static Settable REQUIRE_MOBILE_DATA = new Settable("reqmobdat", "true");
        public final static Settable REQUIRE_GPS = new Settable("reqgpps", "true");
        public final static Settable ENABLE_GPS = new Settable("gpse", "true");
        public final static Settable STRICT_WITH_GPS = new Settable("strwgps", "true");
        public final static Settable STRICT_WITHOUT_GPS = new Settable("strwogps", "true");
        public final static Settable FLIGHT_MODE_HACK = new Settable("fligtmodehack", "false");
        public final static Settable USE_ALTERNATIVE_LOCATION_PROVIDERS = new Settable("usealtloc", "true");
        public final static Settable ENFORCE_MINIMUM_MOVEMENT_CRITERIA = new Settable("minmovcrit", "true");
        public final static Settable SPEED_DRIVER_MESSAGE = new Settable("speeddrivermessage", "30");

        public final static Settable USE_ANTICHEAT = new Settable("antiC", "false");
        public final static Settable USE_FLAGDOWN = new Settable("flg", "false");

        /**
         * Its default "null" string is also what loadPlots restores when parsing fails.
         */
        public final static Settable PLOTS = new Settable("sPlots", "null");

        public final static Settable TOTAL_BREAK_MINUTES_AVAILABLE = new Settable("brkm", "99");
        public final static Settable USE_VOICE_REQUEST = new Settable("uvr", "true");
        public final static Settable OFFICE_NUMBER = new Settable("offnum", "01222222222");

        /**
         * Both start empty and are filled as '§'-joined strings through addToStringArray.
         */
        public final static Settable DRIVER_MESSAGE_PRESETS = new Settable("drivermsgpresets", "");
        public final static Settable NO_SHOW_REASONS = new Settable("noshowmsgpresets", "");
        public final static Settable RUN_MODE = new Settable("rund", String.valueOf(RunModes.NORMAL));
        public final static Settable USE_PIN_LOGIN = new Settable("upl", "false");
        public final static Settable IS_DEMO_MODE = new Settable("demomode", "false");
        private final static Settable FULL_SCREEN = new Settable("fullscreen", "true");

        public final static Settable PING_TIME_SECONDS = new Settable("pts4fun", "15");
        public final static Settable DATA_MODE = new Settable("dmod", "01a");

        public final static Settable REQUEST_PRICE_FROM_DRIVER_CASH = new Settable("prfdc", "false");
        public final static Settable REQUEST_PRICE_FROM_DRIVER_ACCOUNT = new Settable("prfda", "false");

        public final static Settable SHOW_FUTURE_JOBS = new Settable("sfj", "false");
        public final static Settable THANKYOU_MODE = new Settable("tqm", "false");

        public final static Settable NAVIGATION_LOCATION = new Settable("navl", "NOT_SET");
        /**
         * putJobTotal treats this "NOT_SET" default as an empty list.
         */
        public final static Settable JOB_TOTALS = new Settable("jobtots", "NOT_SET");
        public final static Settable JOB_TOTALS_BASE_DATE = new Settable("jobtotsbase", "NOT_SET");

        public final static Settable PROMPT_POB_NUDGE = new Settable("prpt_pob", "false");
        public final static Settable PROMPT_HAVE_YOU_MOVED = new Settable("prpt_haveit", "false");
        public final static Settable SAFTEY_PANEL_SPEED_THRESH = new Settable("safe_thresh", "0");
        /**
         * reset writes CURRENT_DATA_WARNING_VERSION here after clearing everything.
         */
        public final static Settable DATA_WARNING_ACCEPT_VERSION = new Settable("data_warn_level", "0");
        public final static Settable JOB_SCREEN_FIRST_SLIDE = new Settable("job_screen_first_slide", "NOT_SET");

        public final static Settable SPEAK_PRICES = new Settable("spkp", "false");
        public final static Settable PLOT_ANNOUNCEMENTS_ENABLED = new Settable("pltann", "true");

        public final static Settable DEBUG_LIST = new Settable("lstDebug", "");
        public final static Settable DEFAULT_MESSAGE_TIMEOUT = new Settable("1219-dmto", 30);
        public final static Settable CREDIT_CARD_PAYMENTS_AVAILABLE = new Settable("ccok", "false");
        public final static Settable CREDIT_CARD_SHOW_AMMEND_PRICE = new Settable("ccpaok", "false");
        public final static Settable CREDIT_CARD_SURCHARGE_PERCENTAGE = new Settable("ccscpc", "0");
        public final static Settable CREDIT_CARD_SURCHARGE_FLAT = new Settable("ccscfl", "0");
        public final static Settable ALLOW_DRIVER_TO_CALL_CUSTOMER = new Settable("spnwj", "false");
        public final static Settable LONG_PRESS_PANIC = new Settable("lpp", "false");
        public final static Settable SMALL_UI = new Settable("smallui", "false");
        /**
         * loadPlots stores the recovery text here before calling BROADCASTERS.Quit.
         */
        public final static Settable ERROR_MESSAGE = new Settable("uierror", "NOT_SET");

        public final static Settable JOB_DRIVER_NOTES_PRESET = new Settable("xdnps", "");
        public final static Settable JOB_DRIVER_NOTES_MINIMUM_SIZE = new Settable("xdnms", "-1");

        public final static Settable METER_TYPE = new Settable("xdmfu", "0");

        public final static Settable NO_FLAGDOWN_WIHOUT_GPS = new Settable("gpsflag", "false");

        public final static Settable USE_PANIC = new Settable("use_pax", "true");

        public final static Settable GPS_BEST_ACCURACY_THRESH = new Settable("acctrsh", 70);
        public final static Settable GPS_SLACK_ACCURACY_MULTIPLIER = new Settable("gps_slack_multi", 1.5);

        public final static Settable FIRE_DATA = new Settable("xdata_fire", "false");

        public static final Settable JOB_OFFER_DESTINATION_PLOT = new Settable("jo.dest", false);
        public static final Settable JOB_OFFER_FARE = new Settable("jo.fare", false);

    }

    public static class TextTools {

        public static class SIZE {

            public static final Settable DRIVER_MESSAGE = new Settable("FONT_SIZE_DRIVER_MESSAGE", "34");
            public static final Settable JOB_SCREEN_HEADING = new Settable("FONT_SIZE_JOB_SCREEN_HEADING", "24");
            public static final Settable JOB_SCREEN_DETAIL = new Settable("FONT_SIZE_JOB_SCREEN_DETAIL", "20");
            public static final Settable MENU_ITEM = new Settable("FONT_SIZE_MENU_ITEM", "24");
            public static final Settable SETTING_HEADER = new Settable("FONT_SIZE_SETTINGS_HEADER", "20");
        }

        /**
         * Parses the stored size with Integer.valueOf, so non-numeric text throws
         * NumberFormatException.
         */
        public static int getTextSizeDIP(Context _c, Settable _s) {
            return Integer.valueOf(_s.getValue(_c));
        }
    }

    public static class CreditCardPayment {

        /**
         * When Globals.isDebug returns true, this reports enabled whatever
         * CREDIT_CARD_PAYMENTS_AVAILABLE holds.
         */
        public static Boolean isEnabled(Context _c) {
            if (Globals.isDebug(_c))
                return true;

            return SETTINGS.CREDIT_CARD_PAYMENTS_AVAILABLE.parseBoolean(_c);
        }

        /**
         * Parsed through Settable.parseDouble; the stored default is "0".
         */
        public static Double getSurchargePercentage(Context _c) {
            return SETTINGS.CREDIT_CARD_SURCHARGE_PERCENTAGE.parseDouble(_c);
        }

        public static Double getSurchargeFixed(Context _c) {
            return SETTINGS.CREDIT_CARD_SURCHARGE_FLAT.parseDouble(_c);
        }

        public static Boolean priceAmendAvailable(Context _c) {
            return SETTINGS.CREDIT_CARD_SHOW_AMMEND_PRICE.parseBoolean(_c);
        }

    }
}
