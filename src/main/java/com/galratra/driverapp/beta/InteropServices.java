/*
 * Sends SMS requests to a separate package by broadcast, and as a receiver turns broadcasts that
 * carry a status code into driver messages. sendSms checks that the package exists, then
 * broadcasts the number and text to it. If the package is missing, it posts a configuration
 * message instead. onReceive maps the "status" extra to a localized text and stores it through
 * STATUSMANAGER.addDriverMessage.
 */
package com.galratra.driverapp.beta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class InteropServices extends BroadcastReceiver
{
    public InteropServices(){}

    /**
     * Any other status, including the -1 default when the extra is missing, leaves the message
     * text empty.
     */
    final int STATUS_OK = 0;
    final int STATUS_NOT_DEFAULT_MESSAGE_PROVIDER = -10;
    final int STATUS_PERMISSION_ERROR = -20;
    final int STATUS_SENDING_FAILED = -50;

    @Override
    public void onReceive(Context _context, Intent _intent)
    {
        int status = _intent.getIntExtra("status",-1);
        String[] data = _intent.getStringArrayExtra("pack");

        // Expects "pack" to hold the phone number at index 0 and the message at index 1.
        String phoneNumber = data[0];
        String message = data[1];

        String driverMessageData = "";

        if(status == STATUS_OK)
        {
            driverMessageData = _context.getString(R.string.TEXTBACK_SENT);
        }
        else if (status == STATUS_SENDING_FAILED)
        {
            driverMessageData = _context.getString(R.string.TEXTBACK_FAILED);
        }
        else if (status == STATUS_NOT_DEFAULT_MESSAGE_PROVIDER)
        {
            driverMessageData = _context.getString(R.string.TEXTBACK_INCORRECTLY_CONFIGURED);
        }
        else if (status == STATUS_PERMISSION_ERROR)
        {
            // Both the not-default-provider and the permission error map to the same
            // misconfiguration text.
            driverMessageData = _context.getString(R.string.TEXTBACK_INCORRECTLY_CONFIGURED);
        }

        // Add a new driver message
        STATUSMANAGER.DriverMessage m = new STATUSMANAGER.DriverMessage(STATUSMANAGER.DriverMessage.MODE.DEFAULT,
                STATUSMANAGER.DriverMessage.TYPE.DATA_MESSAGE, STATUSMANAGER.DriverMessage.BOX.INBOX, new Date().getTime(), driverMessageData,
                false, true);

        STATUSMANAGER.addDriverMessage(_context, m);
    }

    // SMS SERVICES
    public static void sendSms(Context _context, String _phoneNumber, String _message)
    {
        if(Globals.CrossFunctions.checkForPackageExist(_context, "com.galratra.smsconnect"))
        {
            String[] smsData = {_phoneNumber, _message};

            // Send SMS request
            Intent i = new Intent("com.galratra.smsconnect.SEND_SMS");
            // Only the SMS app receives the number and the text.
            i.setPackage("com.galratra.smsconnect");

            i.putExtra("smsd", smsData);
            // Lets the broadcast reach the target app even while it is in the stopped state.
            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            _context.sendBroadcast(i);
        }
        else
        {
            // Add a new driver message to declare that app isn't available, and should be configured correctly
            STATUSMANAGER.DriverMessage m = new STATUSMANAGER.DriverMessage(STATUSMANAGER.DriverMessage.MODE.DEFAULT,
                    STATUSMANAGER.DriverMessage.TYPE.DATA_MESSAGE, STATUSMANAGER.DriverMessage.BOX.INBOX, new Date().getTime(), _context
                    .getString(R.string.TEXTBACK_INCORRECTLY_CONFIGURED),
                    false, true);

            STATUSMANAGER.addDriverMessage(_context, m);
        }
    }
}
