package com.galratra.driverapp.beta.activities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galratra.driverapp.beta.DEBUGMANAGER;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;

import java.util.Date;
import java.util.Map;

/**
 * Error reporting. Every error is written to the log and added to the debug list
 * (SETTINGSMANAGER.addToDebugList), which the manager mode log button lists and shares.
 */
public class ErrorActivity extends Activity
{
    private static final String TAG = "ErrorActivity";

    /**
     * The errors handleError knows.
     */
    public static abstract class ERRORS
    {
        protected abstract String getDescription();

        public static class ZONE_DATA_SKIPPED extends ERRORS
        {
            private String oZone;

            public ZONE_DATA_SKIPPED(String _zone)
            {
                oZone = _zone;
            }

            protected String getDescription()
            {
                return "Zone data skipped: " + oZone;
            }
        }

        public static class INAPPROPRIATE_JOB_STATE_ON_JOB_BUTTON_PRESS extends ERRORS
        {
            protected String getDescription()
            {
                return "Job button pressed in an inappropriate job state";
            }
        }
    }

    public static void handleError(Context _c, ERRORS _error)
    {
        report(_c, _error.getDescription());
    }

    public static void genericReportableError(String _title, Exception _e)
    {
        report(null, _title + ": " + Log.getStackTraceString(_e));
    }

    public static void genericReportableError(String _title, Map<String, String> _data)
    {
        report(null, _title + " " + _data);
    }

    public static void genericReportableError(Exception _e, String _title)
    {
        genericReportableError(_title, _e);
    }

    public static void genericReportableError(Exception _e, Map<String, String> _data)
    {
        report(null, _data + ": " + Log.getStackTraceString(_e));
    }

    /**
     * Without a context the activity last resumed is used; before any has resumed the error only
     * reaches the log.
     */
    private static void report(Context _c, String _message)
    {
        // the time makes each entry distinct, as the debug list drops repeats
        String entry = new Date() + " " + _message;

        DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_ERROR, TAG, entry);

        Context c = (_c != null) ? _c : STATUSMANAGER.CURRENT_ACTIVITY;
        if(c != null)
            SETTINGSMANAGER.addToDebugList(c, entry);
    }
}
