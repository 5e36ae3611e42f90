/*
 * Base class for screens that keep the display on and do periodic work on each tick from
 * TickingActivity. While resumed it registers one receiver for the app's broadcasts. On ticks it
 * checks for unread driver messages, drains a shared queue of debug data messages into the
 * subclass log, starts the data service when it is not running, and shows or hides views tagged
 * for the speed-based safety panel. Subclasses supply logging, broadcast handling, network changes
 * and the driver-message display. A static flag set in finish() and cleared in onResume stops the
 * running-tick work once a screen is finishing.
 */
package com.galratra.driverapp.beta.activities2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities.ErrorActivity;
import com.galratra.driverapp.beta.pdaLocation;
import com.galratra.driverapp.beta.services.DataService;

import java.util.Queue;

public abstract class DataActivity extends TickingActivity
{

    /**
     * Receives one line per drained debug message, plus status lines, at every data-service check.
     */
    public abstract void onLogEvent(String message);

    /**
     * Called for every received broadcast except DATAMESSAGE and ACTIVITYSWITCH; any exception it
     * throws is caught and reported through ErrorActivity.
     */
    protected abstract void onBroadcastReceived(Context _context, Intent _intent);

    /**
     * Receives true for a DATAMESSAGE carrying "NETWORK_ON" and false for "NETWORK_OFF".
     */
    protected abstract void onNetworkStateChange(Boolean _state);

    /**
     * Called on every fifth running tick while at least one driver message is unread, so it keeps
     * being called until the messages are read.
     */
    protected abstract void showDriverMessage();

    /**
     * Shared by all instances; it is null until the first onResume and is read as false then.
     */
    private static Boolean IS_FINISHING;
    /**
     * Static, so messages queued from anywhere persist across activities until the next
     * data-service check drains them. The data service adds to it from its network threads.
     */
    private static Queue<DebugDataMessage> sDataMessages = new java.util.concurrent.ConcurrentLinkedQueue<DebugDataMessage>();
    /**
     * A new receiver is created on each resume, registered for every filter, and unregistered in
     * onPause through this same reference.
     */
    private MessageReceiver oMessageReceiver;

    /**
     * Speed limit for the safety panel, read from settings on resume; a value of 0 or less turns
     * the panel check off.
     */
    private Double Thresh = 0.0;
    /**
     * Counts both running and paused ticks; the check schedule comes from its remainders.
     */
    private long oTickCount = 0;
    private Integer oldMessageCount = -1;


    private static Boolean isActivityFinishing()
    {
        return (DataActivity.IS_FINISHING == null) ? false : DataActivity.IS_FINISHING;
    }

    /**
     * Can be called from any thread; the message waits until the next doDataServiceCheck drains
     * the queue.
     */
    public static void addDebugDataMessage(DebugDataMessage _message)
    {
        sDataMessages.offer(_message);
    }

    @Override
    public void onCreate(Bundle _savledInstance)
    {
        super.onCreate(_savledInstance);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override protected void onResume()
    {
        super.onResume();
        DataActivity.IS_FINISHING = false;

        oMessageReceiver = new MessageReceiver();

        registerMessageReceiver(new IntentFilter("com.galratra.driverapp.release.DATAMESSAGE"));
        registerMessageReceiver(new IntentFilter("com.galratra.driverapp.ACTIVITYSWITCH"));
        registerMessageReceiver(new IntentFilter( "com.galratra.driverapp.release.LOCATIONUPDATE" ));
        registerMessageReceiver(new IntentFilter( "com.galratra.driverapp.release.CARSWORK" ));
        registerMessageReceiver(new IntentFilter( "com.galratra.driverapp.release.FUTUREJOBS" ));
        registerMessageReceiver(new IntentFilter( "com.galratra.driverapp.release.PLOTUPDATE" ));
        registerMessageReceiver(new IntentFilter( "com.galratra.driverapp.release.PRICE_UPDATE" ));
        registerMessageReceiver(new IntentFilter( "com.galratra.driverapp.release.JOB_STATUS_UPDATE" ));
        registerMessageReceiver(new IntentFilter( "com.galratra.driverapp.release.JOB_AMEND" ));
        registerMessageReceiver(new IntentFilter( "com.galratra.driverapp.release.STATUSUPDATE" ));
        registerMessageReceiver(new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));

        // Read again on every resume so a changed setting applies when the screen returns; a value
        // that does not parse as a number throws NumberFormatException.
        Thresh = Double.valueOf(SETTINGSMANAGER.SETTINGS.SAFTEY_PANEL_SPEED_THRESH.getValue(this));
    }

    private void registerMessageReceiver(IntentFilter _filter)
    {
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these actions, while system broadcasts such as battery changes still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(oMessageReceiver, _filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(oMessageReceiver, _filter);
    }

    @Override public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume, which creates a new receiver each time.
        unregisterReceiver(oMessageReceiver);
    }

    @Override
    protected void onTick(long _millis)
    {
        // Schedule by count: tick 1 runs only the data check; tick 5 runs the message check and
        // the safety panel; tick 10 adds the data check; tick 100 also starts the package check;
        // tick 2000 runs all four.
        if (!isActivityFinishing())
        {
            oTickCount++;
            if (oTickCount % 5 == 0)
                doDriverMessageCheck();

            if (oTickCount == 1 || oTickCount % 10 == 0)
                doDataServiceCheck();

            if (oTickCount == 100 || oTickCount % 2000 == 0)
                new checkforcake().start();

            if (oTickCount % 5 == 0)
                assessSafetyPanel();
        }
    }

    @Override
    protected void onPausedTick()
    {
        // Paused ticks advance the same counter, and here only the data-service check runs, on
        // every tenth count.
        oTickCount++;
        if (oTickCount % 10 == 0)
            doDataServiceCheck();
    }


    private void doDataServiceCheck()
    {
        Boolean didOutput = false;
        // Drains everything queued, writing the header line once and then each message prefixed
        // "<-- " for inbound or "--> " for anything else.
        while (sDataMessages.size() > 0)
        {
            if (!didOutput)
                onLogEvent("Messages since last data check...");
            didOutput = true;
            DebugDataMessage m = sDataMessages.poll();
            String logmessage;
            if (m.getDirection() == DebugDataMessage.DIRECTION_IN)
                logmessage = "<-- ";
            else
                logmessage = "--> ";
            logmessage += m.getData();

            onLogEvent(logmessage);
        }

        if (!didOutput)
        {
            onLogEvent("NO Messages since last data check...");
        }

        // Starts the data service if it is not running; otherwise it only logs that the service is
        // active.
        if (DataService.isRunning())
            onLogEvent("Data Service is Active");
        else
            DataService.requestStart(this);
    }

    private final void assessSafetyPanel()
    {
        if (Thresh > 0)
        {
            pdaLocation p = STATUSMANAGER.getCurrentLocation(this);

            // A speed above the threshold hides views tagged "safe_hide" and shows "safe_show"; a
            // speed equal to or below it does the reverse, so with a threshold of 5 a speed of
            // exactly 5 shows the normal views.
            if (p.getSpeed() > Thresh)
            {
                for (View v : getViewsByTag("safe_hide"))
                    v.setVisibility(View.GONE);

                for (View v : getViewsByTag("safe_show"))
                    v.setVisibility(View.VISIBLE);
            }
            else
            {
                for (View v : getViewsByTag("safe_hide"))
                    v.setVisibility(View.VISIBLE);

                for (View v : getViewsByTag("safe_show"))
                    v.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void finish()
    {
        // Set before super.finish() so ticks arriving after this skip the running-tick work; the
        // next onResume of any DataActivity clears it.
        DataActivity.IS_FINISHING = true;
        super.finish();
    }

    private void doDriverMessageCheck()
    {
        Integer messagecount = STATUSMANAGER.getUnreadDriverMessages(this).size();

        if (messagecount > 0)
        {
            showDriverMessage();
        }
    }

    private class MessageReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.galratra.driverapp.release.DATAMESSAGE"))
            {
                String message = intent.getStringExtra("MESSAGE_DATA");

                if (message.equals("NETWORK_ON"))
                    onNetworkStateChange(true);
                else if (message.equals("NETWORK_OFF"))
                    onNetworkStateChange(false);
                else if (message.equals("LOGOUT"))
                {
                }
            }
            else if (intent.getAction().equals("com.galratra.driverapp.ACTIVITYSWITCH"))
            {
                //activity switch broadcasts are ignored
            }
            else
            {
                try
                {
                    onBroadcastReceived(context, intent);
                }
                catch (Exception ex)
                {
                    ErrorActivity.genericReportableError("Data Activity Broadcast Receipt Error", ex);
                }
            }
        }
    }

    /**
     * Runs off the UI thread, checks whether the named package is installed, and stores the result
     * in the HAS_DEBUG_CONNECTOR status.
     */
    private class checkforcake extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            Boolean hasCake = Globals.CrossFunctions.checkForPackageExist(DataActivity.this, "com.galratra.debugconnecter");

            STATUSMANAGER.putBoolean(DataActivity.this, STATUSMANAGER.STATUSES.HAS_DEBUG_CONNECTOR, hasCake);
        }
    }

    /**
     * One queued traffic line with its direction; only DIRECTION_IN is shown as inbound, and any
     * other value is logged as outbound.
     */
    public static class DebugDataMessage
    {
        public static final int DIRECTION_IN = 0;
        public static final int DIRECTION_OUT = 1;

        private int oDirection;
        private String oMessage;

        public DebugDataMessage(int _direction, String _data)
        {
            this.oDirection = _direction;
            this.oMessage = _data;
        }

        public int getDirection()
        {
            return oDirection;
        }

        public String getData()
        {
            return oMessage;
        }
    }
}
