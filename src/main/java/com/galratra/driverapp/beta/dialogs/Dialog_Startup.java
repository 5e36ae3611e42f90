/*
 * Runs the app's startup sequence on a background task that the constructor starts at once. The
 * sequence is an optional delay, a storage check, downloading the settings file and zone file when
 * none is stored, fetching missing sound files, then checking in with the server. Each stage runs
 * only while the shared doContinue flag is still true, and progress text is pushed to the status
 * label on the UI thread. When the task ends, it hands a DialogResult holding the last result code
 * and message to the listener, then dismisses the dialog.
 */
package com.galratra.driverapp.beta.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.TextView;

import com.galratra.driverapp.beta.DEBUGMANAGER;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.HandyTools;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Dialog_Startup extends Dialog {

    /**
     * Found right after setContentView and before the task is started, so it is set before any
     * progress can be published.
     */
    private TextView oLblStatus;
    /**
     * Receives the final DialogResult; it must be non-null, since onPostExecute calls it without a
     * check.
     */
    private OnDialogResultListener oOnResult;
    /**
     * Built in the constructor before the task starts, with an error handler that discards every
     * error.
     */
    private Globals oGlobals;

    /**
     * This dialog will download the settings and zone files on application startup
     * @param _context The current context so that a sub (child) dialog box can refer to the parent.
     * @param _preDelay  Special for this dialog -  How long to wait before the operation begins.
     * @param _CompanyID Company ID of this dialog
     * @param _DriverNo Driver call sign for this dialog
     * @param _listener A callback interface for when the process is complete
     */
    public Dialog_Startup(Context _context, int _preDelay, String _CompanyID, String _DriverNo , OnDialogResultListener _listener)
    {
        // Not cancelable and with no cancel listener, so the user cannot back out while the
        // startup task runs.
        super(_context, false, (OnCancelListener) null);

        // Remove leading zeros for indicating number.
        // e.g. "00345" will become "345"
        char[] _cs = _DriverNo.toCharArray();
        // Flips once the first non-'0' character is seen; from then on every character is kept, so
        // inner zeros survive ("0105" becomes "105") and an all-zero number such as "000" becomes
        // an empty string.
        Boolean hasFirstDigit = false;
        String _DriverNo_NoLeadingZeroes  = "";
        for (char _c : _cs)
        {
            if (hasFirstDigit)
            {
                _DriverNo_NoLeadingZeroes += String.valueOf(_c);
            } else
            {
                if (!String.valueOf(_c).equals("0"))
                {
                    _DriverNo_NoLeadingZeroes += String.valueOf(_c);
                    hasFirstDigit = true;
                }
            }

        }

        // Initialise the globals
        TelephonyManager tm;
        tm = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
        oGlobals = new Globals( _context.getAssets(), _context.getResources(), tm, OnGlobalError());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_startup);

        oOnResult = _listener;

        // Find the controls
        oLblStatus = (TextView)findViewById(R.id.dlgStarup_lblProgress);

        // Kick it off
        DoStuff doit = new DoStuff();
        // Arguments travel as strings: company id, trimmed driver number and the delay, which
        // doInBackground parses back with Integer.valueOf.
        doit.execute(_CompanyID, _DriverNo_NoLeadingZeroes, String.valueOf(_preDelay));
    }

    public interface OnDialogResultListener
    {
        void onResult(DialogResult result);
    }

    /**
     * Inner (non-static) class, so each instance is tied to a Dialog_Startup; holds the outcome
     * code, a message that may be empty, and the exception from the failing stage, if any.
     */
    public class DialogResult
    {
        private _STARTUPDIALOGRESULT oResult;

        private String oMessage;
        private Exception oException;

        /**
         * Package-private, so only code in this package builds results; the task creates one per
         * run.
         */
        DialogResult(_STARTUPDIALOGRESULT _result, String _message, Exception _ex)
        {
            oResult = _result;
            oMessage = _message;
            oException = _ex;
        }

        public _STARTUPDIALOGRESULT getResult(){ return oResult; }
        public String getMessage(){return oMessage;}
    }

    /**
     * Error handler for the globals instance; errors are ignored
     * @return OnGlobalErrorHandler
     */
    private Globals.OnGlobalErrorHandler OnGlobalError()
    {
        return new Globals.OnGlobalErrorHandler()
        {

            @Override
            public void OnError(String _error, Exception _ex) {
            }
        };
    }


    private class DoStuff extends AsyncTask<String, String, DialogResult>
    {

        /**
         * Tags each checkpoint with "STAGE" so a log shows how far the sequence got; stages 1 to 5
         * mark the start of each step and the last call logs the message.
         */
        private void logStage(String _stage)
        {
            DEBUGMANAGER.Log(getContext(), "STAGE", _stage);
        }

        @Override
        protected DialogResult doInBackground(String... params) {

            logStage("1");

            // Easy access to globals instance
            Globals oGlob = Dialog_Startup.this.oGlobals;

            // Set false by any blocking failure; every later stage checks it, so the first hard
            // failure skips the rest and its result code is the one returned.
            Boolean doContinue = true;

            // Get arguments from the caller
            String iCompanyId = params[0];
            String iDriverNo = params[1];
            // Integer.valueOf would throw on a non-numeric string; the constructor always passes
            // String.valueOf of an int.
            Integer preDelay = Integer.valueOf(params[2]);

            DEBUGMANAGER.Log(getContext(), "Pre Delay", params[2]);

            // Wait a little bit
            if (preDelay >  0)
            {
                // Thread.sleep takes milliseconds; an interrupt only prints the stack trace and
                // the sequence carries on.
                try {
                    Thread.sleep(preDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Local declarations
            String iMessage = "";
            Exception iEx = null;
            // PASS unless a stage overwrites it; non-blocking problems such as sound folder or
            // download failures also write here and can later be replaced by the check-in outcome.
            _STARTUPDIALOGRESULT iResult = _STARTUPDIALOGRESULT.PASS;

            // Check storage status
            HandyTools.StorageHelper hlpStore = new HandyTools.StorageHelper();

            // Not writable stops the sequence; readability only picks which of the two storage
            // codes is returned, both with the same message.
            if (!hlpStore.isExternalStorageWritable())
            {
                doContinue = false;

                if (hlpStore.isExternalStorageReadable())
                {
                    iResult = _STARTUPDIALOGRESULT.STORAGE_NOT_WRITABLE;
                    iMessage = "Could not access storage";
                    iEx = null;
                } else
                {
                    iResult = _STARTUPDIALOGRESULT.STORAGE_NOT_READABLE;
                    iMessage = "Could not access storage";
                    iEx = null;
                }
            }

            logStage("2");

            // Get settings
            if (doContinue)
            {
                String temp = SETTINGSMANAGER.get(getContext(), SETTINGSMANAGER.SETTINGS.COMPANY_ID);

                // A stored company id still equal to its default means no settings have been
                // saved, so the file is downloaded; any other value skips this stage.
                if (temp.equals(SETTINGSMANAGER.SETTINGS.COMPANY_ID.getDefaultValue()))
                {
                    // Get the settings file from the website
                    publishProgress("Getting Settings File...");

                    String url = Globals.getGalraTraDataUrl() + "pdasettings/index.aspx" + Globals.WebTools.getAuthQueryString(getContext(), iCompanyId, iDriverNo, "0") + Globals.rot13("&method=get");

                    try {
                        String s = Globals.WebTools.getWebPage(url);

                        // A reply of "n" or an empty page counts as a failed download; a null
                        // reply would throw here and land in the catch below.
                        if ((s.equals("n")) || (s.equals(""))){
                            iResult = _STARTUPDIALOGRESULT.COULD_NOT_GET_SETTINGS_FILE;
                            iMessage = "Could not download settings";
                            doContinue = false;
                        } else if (!SETTINGSMANAGER.putGroup(getContext(), SETTINGSMANAGER.readSettingsData(s)))
                        {
                            // The downloaded settings are stored before the ids that mark them as had
                            iResult = _STARTUPDIALOGRESULT.COULD_NOT_WRITE_SETTINGS_FILE;
                            iMessage = "Could not store settings";
                            doContinue = false;
                        } else
                        {
                            SETTINGSMANAGER.SETTINGS.COMPANY_ID.putValue(getContext(), iCompanyId);
                            SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN.putValue(getContext(), iDriverNo);
                        }
                    } catch (Exception ex)
                    {
                        // Catches any exception from download, parsing or storing, so a parse
                        // failure is also reported as a download failure, with the exception kept.
                        iResult = _STARTUPDIALOGRESULT.COULD_NOT_GET_SETTINGS_FILE;
                        iMessage = "Could not download settings";
                        iEx = ex;
                        doContinue = false;
                    }
                }
            }

            logStage("3");

            // Get Plot/Zone file
            if (doContinue)
            {
                String zonefile = SETTINGSMANAGER.get(getContext(), SETTINGSMANAGER.SETTINGS.PLOTS);
                // Download happens only when the stored plots still equal the default; a failed
                // download stops the sequence with an empty message but keeps the exception.
                if (zonefile.equals(SETTINGSMANAGER.SETTINGS.PLOTS.getDefaultValue())){//If we don't have the zone file
                    publishProgress("Getting zones");
                    Globals.ZoneFileResult r = Globals.getZoneFile(getContext(), iCompanyId, iDriverNo);
                    if (r.wasSuccessful()){
                            SETTINGSMANAGER.putZoneFile(getContext(), r.getZoneFile());
                    }else{
                        doContinue = false;
                        iEx = r.getException();
                        iResult = _STARTUPDIALOGRESULT.COULD_NOT_GET_ZONE_FILE;
                    }
                }
                // Sits outside the inner if, so plots are loaded on every path through this stage,
                // including after a failed download.
                SETTINGSMANAGER.loadPlots(getContext(), false);
            }

            logStage("4");

            // Get sounds
            if (doContinue)
            {
                // list of files
                List<String> soundfiles = new ArrayList<>();

                // Add the general sound files
                soundfiles.add(Globals.getSoundsFileLocation(getContext()) + "youarein.wav");
                soundfiles.add(Globals.getSoundsFileLocation(getContext()) + "workavail.wav");

                // Check if we need to download the new messages sounds
                Boolean getnewmessagesounds = true;

                // Check if the directory is there
                File dirnewmessages = new File(Globals.getNewMessageSoundsFileLocation(getContext()));

                // A folder that exists with at least one entry counts as already stocked and is
                // not refilled; only an absent folder is created.
                if(dirnewmessages.exists())
                {
                    // Check if there are any files in it
                    if (Globals.FileTools.getFileEntries(dirnewmessages.getAbsolutePath()).size() > 0)
                    {
                        getnewmessagesounds = false;
                    }
                } else
                {
                    // Failing to create the folder records a result code but leaves doContinue
                    // true, so later stages still run.
                    if (!dirnewmessages.mkdirs()){
                        getnewmessagesounds = false;
                        iResult= _STARTUPDIALOGRESULT.COULD_NOT_CREATE_SOUND_FOLDERS;
                    }
                }

                // Check if we need to download the job offer sounds
                Boolean getjoboffersounds = true;

                // Check if the directory is there
                File dirjoboffer = new File(Globals.getJobOfferSoundsFileLocation(getContext()));

                if(dirjoboffer.exists())
                {
                    // Check if there are any files in it
                    if (Globals.FileTools.getFileEntries(dirjoboffer.getAbsolutePath()).size() > 0)
                    {
                        getjoboffersounds = false;
                    }
                } else
                {
                    if (!dirjoboffer.mkdirs()){
                        getjoboffersounds = false;
                        iResult= _STARTUPDIALOGRESULT.COULD_NOT_CREATE_SOUND_FOLDERS;
                    }
                }

                // If we need the sounds add them to the list
                if (getnewmessagesounds)
                {
                    soundfiles.add(Globals.getNewMessageSoundsFileLocation(getContext()) + "newmessage1.wav");
                }

                // When Globals.isDebug is true, four more job offer sounds are listed; all are
                // fetched only when the folder was empty or newly created.
                if (getjoboffersounds)
                {
                    soundfiles.add(Globals.getJobOfferSoundsFileLocation(getContext())  + "joboffer1.mp3");

                    // Extra job offer sounds in debug mode
                    if (Globals.isDebug(getContext()))
                    {
                        soundfiles.add(Globals.getJobOfferSoundsFileLocation(getContext()) + "joboffer2.mp3");
                        soundfiles.add(Globals.getJobOfferSoundsFileLocation(getContext()) + "joboffer3.mp3");
                        soundfiles.add(Globals.getJobOfferSoundsFileLocation(getContext()) + "joboffer4.mp3");
                        soundfiles.add(Globals.getJobOfferSoundsFileLocation(getContext()) + "joboffer5.mp3");
                    }
                }

                // One-based index for the progress text, counted over every listed file even when
                // it already exists; e.g. with four files, a missing third one shows "Getting
                // sounds: 3/4".
                int x = 0;

                // Try and get the files
                for (String s : soundfiles) {
                    x += 1;
                    String local = s;
                    String filename = new File(s).getName();
                    // The remote path keeps only the file name, so every sound comes from the same
                    // "files/" folder regardless of its local subfolder.
                    String remote = Globals.getGalraTraDataUrl() + "files/" + filename;

                    if (!new File(local).exists())
                    {
                        publishProgress("Getting sounds: " + String.valueOf(x) + "/" + String.valueOf(soundfiles.size()));
                        // The first failed download ends the loop, so later files in the list are
                        // not attempted this run; doContinue stays true.
                        if (!Globals.WebTools.getFileHTTP(local, remote)){
                            iResult = _STARTUPDIALOGRESULT.COULD_NOT_GET_SOME_SOUND_FILES;
                            // NOTE: Continue execution - non critical error
                            break;
                        }
                    }
                }
            }

            logStage("5");

            // Check in with server
            if (doContinue)
            {
                publishProgress(getContext().getString(R.string.checking_in));
                // Both start as "x", so an exception or an empty reply falls through to the
                // unrecognised branch that counts attempts.
                String resultstring = "x";
                String result = "x";
                try{
                    String checkinUrl = Globals.getGalraTraCheckinUrl(getContext()) + "index.aspx" + Globals.WebTools.getAuthQueryString(getContext() , iCompanyId, iDriverNo) + Globals.rot13("&method=checkin");
                    resultstring = Globals.WebTools.getWebPage(checkinUrl);
                    char[] resulteles = resultstring.toCharArray();
                    // Only the first character selects the outcome; the full string is kept for
                    // the "p" case, which reads further comma-separated fields.
                    if (resulteles.length > 0){
                        result = String.valueOf(resulteles[0]);
                    }
                }catch(Exception e){
                    if (Globals.isDebug(getContext())){
                        e.printStackTrace();
                    }
                }

                // Each recognised reply resets the attempt counter to 0 before setting its result.
                if (result.equals("f")){// Update required
                    STATUSMANAGER.putInt(getContext(), STATUSMANAGER.STATUSES.CHECK_IN_ATTEMPTS, 0);
                    iResult = _STARTUPDIALOGRESULT.UPDATE_REQUIRED;
                }else if(result.equals("a")){//Update available
                    STATUSMANAGER.putInt(getContext(), STATUSMANAGER.STATUSES.CHECK_IN_ATTEMPTS, 0);
                    iResult = _STARTUPDIALOGRESULT.UPDTAE_AVAILABLE;
                }else if (result.equals("n")){
                    STATUSMANAGER.putInt(getContext(), STATUSMANAGER.STATUSES.CHECK_IN_ATTEMPTS, 0);
                    iResult = _STARTUPDIALOGRESULT.BILLING_VERIFICATION_REQUIRED;
                }else if(result.equals("d")){
                    STATUSMANAGER.putInt(getContext(), STATUSMANAGER.STATUSES.CHECK_IN_ATTEMPTS, 0);
                    iResult = _STARTUPDIALOGRESULT.RE_REGISTRATION_REQUIRED;
                }else if(result.equals("p")){//Verified that all ok
                    STATUSMANAGER.putInt(getContext(), STATUSMANAGER.STATUSES.CHECK_IN_ATTEMPTS, 0);
                    // Expects at least four comma-separated fields: index 0 begins with the code,
                    // 1 is the address, 2 the port, 3 the SignalR host; fewer fields leave the
                    // stored values untouched.
                    String[] data = resultstring.split(",");
                    if (data.length >= 4){
                        SETTINGSMANAGER.SETTINGS.IP_ADDRESS.putValue(getContext(), data[1]);
                        SETTINGSMANAGER.SETTINGS.PORT_NO.putValue(getContext(), data[2]);
                        String signalRHost = data[3];
                        // A "*" host, with surrounding spaces ignored, resets the setting to its
                        // default instead of storing the star.
                        if (signalRHost.trim().equals("*")){
                            SETTINGSMANAGER.SETTINGS.SignalRHost.reset(getContext());
                        }else{
                            SETTINGSMANAGER.SETTINGS.SignalRHost.putValue(getContext(), data[3]);
                        }
                    }
                }else{//If we get anything else then increase the number of times this has happened consecutively
                    int trycount = STATUSMANAGER.getInt(getContext(), STATUSMANAGER.STATUSES.CHECK_IN_ATTEMPTS) / 2;// stored value is doubled
                    // Worked example: a stored 6 gives trycount 3, below 5, so 8 is stored and 4
                    // goes to the other status; once the stored value reaches 10, trycount 5
                    // yields COULD_NOT_VERIFY_DEVICE and the counter is no longer raised.
                    if (trycount >= 5){
                        iResult = _STARTUPDIALOGRESULT.COULD_NOT_VERIFY_DEVICE;
                        // Company id and driver number joined by "~" are handed to the caller in
                        // the message.
                        iMessage = iCompanyId + "~" + iDriverNo;
                    }else{
                        trycount += 1;
                        STATUSMANAGER.putInt(getContext(), STATUSMANAGER.STATUSES.CHECK_IN_ATTEMPTS, trycount * 2);
                        STATUSMANAGER.putInt(getContext(), STATUSMANAGER.STATUSES.CHECK_IN_ATTEMPTS_FAKE, trycount);
                    }
                }
            }

            // Give output
            logStage("Message: " + iMessage);
            // The exception is whatever the settings or zone stage set; it stays null for storage,
            // sound and check-in outcomes.
            return new DialogResult(iResult, iMessage, iEx);
        }

        @Override
        protected void onProgressUpdate(String... progress){
            // Runs on the UI thread; only the first string of each publishProgress call is shown.
            oLblStatus.setText(progress[0]);
        }

        @Override
        protected void onPostExecute(DialogResult result){
            // Runs on the UI thread after doInBackground returns; the listener is called before
            // the dialog is dismissed.
            oOnResult.onResult(result);
            dismiss();
        }

    }

    /**
     * Phases mapped to spaced numeric codes, which getValue returns boxed.
     */
    public enum _STARTPHASE{
        GET_SETTINGS(100),
        GET_PLOTS(200),
        GET_MESSAGES(300),
        GET_SOUNDS(400),
        GET_ZONE_SOUNDS(500),
        CHECK_IN_AT_GALRATRA(1000);
        private int value;
        _STARTPHASE(int _value){
            value = _value;
        }
        public Integer getValue(){
            return value;
        }
    }

    public enum _STARTUPDIALOGRESULT{
        // Global
        PASS,
        STORAGE_NOT_READABLE,
        STORAGE_NOT_WRITABLE,

        // Settings
        COULD_NOT_CREATE_FOLDER,
        COULD_NOT_GET_SETTINGS_FILE,
        COULD_NOT_WRITE_SETTINGS_FILE,
        COULD_NOT_GET_ZONE_FILE,
        COULD_NOT_WRITE_ZONE_FILE,

        // Messages
        COULD_NOT_GET_MESSAGES,
        COULD_NOT_WRITE_MESSAGES,

        // Sounds
        COULD_NOT_CREATE_SOUND_FOLDERS,
        COULD_NOT_GET_SOME_SOUND_FILES,

        // Zone Sounds
        COULD_NOT_CREATE_ZONE_SOUNDS_FOLDER,
        COULD_NOT_GET_ZONE_SOUNDS,
        COULD_NOT_EXTRACT_ZONE_SOUNDS,

        // Check in
        UPDTAE_AVAILABLE,
        UPDATE_REQUIRED,
        BILLING_VERIFICATION_REQUIRED,
        RE_REGISTRATION_REQUIRED,
        COULD_NOT_VERIFY_DEVICE


    }
}
