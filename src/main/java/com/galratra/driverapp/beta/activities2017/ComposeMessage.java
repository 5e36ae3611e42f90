/*
 * Lets the driver pick a preset message or write a new one and send it, with the launching
 * intent's action deciding which preset list is shown and how sending behaves. The ViewFlipper
 * holds the preset list as child 0 and the editor as child 1. Clicking a preset copies it into the
 * editor and flips forward; back flips to the list, or finishes when already there. Sending
 * broadcasts the text as a driver message or a no-show reason and can also save it as a preset,
 * while the exact texts "METER" and "METERL" instead record a meter summary or email the meter
 * log. Long presses delete a preset and reload the list, or, in debug mode, share it.
 */
package com.galratra.driverapp.beta.activities2017;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galratra.driverapp.beta.AndroidBug5497Workaround;
import com.galratra.driverapp.beta.BROADCASTERS;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.UnfairMeterLocal;
import com.galratra.driverapp.beta.activities.AnyActivity;
import com.galratra.driverapp.beta.cdToast;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox;

import java.io.File;
import java.util.Date;

public class ComposeMessage extends AnyActivity
{
    /**
     * Label shown for a null preset entry; choosing a null entry or this exact text opens an empty
     * editor instead of copying text in.
     */
    public static String NEW_MESSAGE = "(new...)";
    ImageButton btnBack;

    CheckBox chkSave;
    EditText txtMessage;
    ListView lstPresets;
    ViewFlipper flip;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composemessage);
        setBackground();
        AndroidBug5497Workaround.assistActivity(this);
        flip = (ViewFlipper)findViewById(R.id.frmCompose_flip);
        txtMessage = (EditText)findViewById(R.id.frmCompose_txtCustomMessage);
        lstPresets = (ListView)findViewById(R.id.frmCompase_lstPresets);
        // setupListAdapter uses lstPresets, so the list must be looked up before this call; it
        // also calls equals on the intent action, so a launch without an action throws
        // NullPointerException here.
        setupListAdapter();
        
        btnBack = (ImageButton)findViewById(R.id.frmCompose_btnBack);
        View.OnClickListener l = new ImageButton.OnClickListener()
        {
            public void onClick(View v)
            {
                onBackPressed();
            }
        };
        btnBack.setOnClickListener(l);
        chkSave = (CheckBox)findViewById(R.id.frmCompose_chkSave);
        ImageButton btnSendCustom = (ImageButton)findViewById(R.id.frmCompose_btnSendMessage);
        btnSendCustom.setOnClickListener(new ImageButton.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cleared only by the meter-log branch, so every other successful send ends with
                // the "Message Sent" toast and finish().
                Boolean finishAfter = true;
                String item = txtMessage.getText().toString();
                String action = getIntent().getAction();
                // Data messages need an exact action match, while the no-show branch accepts any
                // action ending in "NO_SHOW"; DEBUG and any other action reach the exception.
                if (action.equals(_MESSAGE_TYPE.DATA_MESSAGE))
                {
                    // The exact, case-sensitive text "METER" is not broadcast; instead the meter
                    // summary is stored as a data message in the driver inbox, stamped with the
                    // current time.
                    if (item.equals("METER"))
                    {
                        String extra = UnfairMeterLocal.getSummary();
                        STATUSMANAGER.DriverMessage m = new STATUSMANAGER.DriverMessage(
                                STATUSMANAGER.DriverMessage.MODE.DEFAULT,
                                STATUSMANAGER.DriverMessage.TYPE.DATA_MESSAGE,
                                STATUSMANAGER.DriverMessage.BOX.INBOX,
                                (new Date()).getTime(),
                                extra, false, true
                        );
                        STATUSMANAGER.addDriverMessage(ComposeMessage.this, m);
                    }
                    else if (item.equals("METERL"))
                    {
                        // The log is written to a file in the public Documents folder, creating
                        // the folder if needed; any older file is deleted first so the new log is
                        // written fresh, and its file URI is attached to an email chooser.
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                        path.mkdirs();
                        File logfile = new File(path, "galratra_meter.log");
                        if (logfile.exists())
                        {
                            logfile.delete();
                        }
                        com.galratra.driverapp.beta.Globals.FileTools.writeStringToFile(UnfairMeterLocal.getLog(), logfile.getAbsolutePath());
                        cdToast.show(ComposeMessage.this, "Generating email...", Toast.LENGTH_LONG);
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Meter Log");
                        intent.putExtra(Intent.EXTRA_TEXT, "Please see file attached");
                        Uri uri = Uri.fromFile(logfile);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(intent, "Send Email"));
                        // Skips the "Message Sent" toast and finish() because nothing was sent.
                        finishAfter = false;
                    }
                    else
                    {
                        // Any other text, empty included, is broadcast as a driver message; with
                        // the save box ticked it is also stored as a preset.
                        BROADCASTERS.DriverMessage(ComposeMessage.this, item);
                        if (chkSave.isChecked())
                            SETTINGSMANAGER.addDriverMessagePreset(ComposeMessage.this, item);
                    }
                }
                else if (action.endsWith(_MESSAGE_TYPE.NO_SHOW))
                {
                    BROADCASTERS.NoShow(ComposeMessage.this, item);

                    if (chkSave.isChecked())
                        SETTINGSMANAGER.addNoShowMessagePreset(ComposeMessage.this, item);
                }
                else //Shouldn't be any other types
                    throw new UnsupportedOperationException("Invalid message type on send");

                // Reached only after one of the send branches ran without throwing.
                if (finishAfter)
                {
                    cdToast.show(ComposeMessage.this, "Message Sent", Toast.LENGTH_LONG);
                    finish();
                }
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Every pause ends the activity, so leaving the screen, including opening the email or
        // share chooser, discards it along with any unsent text.
        finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    /**
     * Builds a new adapter from the stored presets for the launch action, so calling it again
     * after a delete reloads the list, and sets listeners for that mode: in DEBUG mode only a long
     * press that shares the entry, otherwise a click that opens the editor and a long press that
     * offers deletion.
     */
    protected void setupListAdapter()
    {
        String launchreason = getIntent().getAction();
        lstPresets.setAdapter( new PresetAdapter(this, launchreason) );

        if (launchreason.equals(_MESSAGE_TYPE.DEBUG_DATA))
        {
            lstPresets.setOnItemLongClickListener(new ListView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> _aview, View _view, int _position, long _id)
                {
                    PresetAdapter adapter = (PresetAdapter) _aview.getAdapter();
                    String data = adapter.getItem(_position);
                    // A null entry is shared as the NEW_MESSAGE text.
                    String item = (data == null) ? NEW_MESSAGE : data;

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, item);
                    startActivity(Intent.createChooser(intent, "Share via"));
                    return true;
                }
            });
        }
        else
        {
            lstPresets.setOnItemClickListener(new ListView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> aview, View v, int position, long id)
                {
                    String data = ((PresetAdapter) aview.getAdapter()).getItem(position);
                    String item = (data == null) ? NEW_MESSAGE : data;

                    // The editor is cleared first so text from an earlier pick is not kept; for
                    // NEW_MESSAGE or a null entry it stays empty.
                    txtMessage.setText("");

                    if (!item.equals(NEW_MESSAGE))
                        txtMessage.append(data);

                    //show edittext box
                    flip.setInAnimation(ComposeMessage.this, R.anim.in_from_right);
                    flip.setOutAnimation(ComposeMessage.this, R.anim.out_to_left);

                    // The animations come from resources, so their durations are overridden to 250
                    // ms after they are set; onBackPressed does the same for the reverse slide.
                    flip.getInAnimation().setDuration(250);
                    flip.getOutAnimation().setDuration(250);

                    flip.showNext();
                    // The editor is enabled only while it is shown; onBackPressed disables it
                    // again.
                    txtMessage.setEnabled(true);
                    txtMessage.requestFocus();


                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT requests the keyboard as a hint, so the system may not show
                    // it.
                    inputManager.showSoftInput(txtMessage, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            lstPresets.setOnItemLongClickListener(new ListView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> _aview, View _view, int _position, long _id)
                {
                    PresetAdapter adapter = (PresetAdapter) _aview.getAdapter();
                    String data = adapter.getItem(_position);
                    final String item = (data == null) ? NEW_MESSAGE : data;

                    // The NEW_MESSAGE row cannot be deleted, but the long press is still reported
                    // as handled by returning true.
                    if (!item.equals(NEW_MESSAGE))
                    {
                        String prompt = "Delete message: \n\n " + item + "?";
                        Dialog_MsgBox d = new Dialog_MsgBox(ComposeMessage.this, prompt, Dialog_MsgBox._SHOWBUTTONS.YESNO);
                        d.setOnButtonPressListener(new Dialog_MsgBox.OnButtonPressListener()
                        {
                            @Override
                            public void ButtonPressed(Dialog_MsgBox._BUTTON _button)
                            {
                                if (_button.equals(Dialog_MsgBox._BUTTON.YES))
                                {
                                    // When YES is pressed, the action picks which preset store
                                    // loses the entry, and setupListAdapter then rebuilds the list
                                    // from settings.
                                    String action = getIntent().getAction();
                                    if (action.equals(_MESSAGE_TYPE.DATA_MESSAGE))
                                    {
                                        SETTINGSMANAGER.removeDriverMessage(ComposeMessage.this, item);
                                        setupListAdapter();
                                    }
                                    else if (action.endsWith(_MESSAGE_TYPE.NO_SHOW))
                                    {
                                        SETTINGSMANAGER.removeNoShowMessage(ComposeMessage.this, item);
                                        setupListAdapter();
                                    }
                                    else
                                    {
                                        throw new UnsupportedOperationException("Invalid message type on delete");
                                    }
                                }
                            }
                        });


                        d.show();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Action strings the launching intent is expected to carry; DEBUG shows the debug list, where
     * entries can only be shared.
     */
    public static class _MESSAGE_TYPE
    {
        public static String NO_SHOW = "NO_SHOW";
        public static String DATA_MESSAGE = "DATA_MESSAGE";
        public static String DEBUG_DATA = "DEBUG";
    }

    /**
     * Holds the preset array read when it is constructed; later changes in settings appear only
     * when a new adapter is built.
     */
    private class PresetAdapter extends BaseAdapter
    {
        String[] oItems;
        String oAdapterType;

        public PresetAdapter(Context _c, String _messageType)
        {
            oAdapterType = _messageType;

            // This needs an exact action match, unlike the send and delete handlers, which accept
            // any action ending in "NO_SHOW"; an unmatched action throws here, during onCreate.
            if (_messageType.equals(_MESSAGE_TYPE.DATA_MESSAGE))
            {
                oItems = SETTINGSMANAGER.getDriverMessagePresets(_c);
            }
            else if (_messageType.equals(_MESSAGE_TYPE.NO_SHOW))
            {
                oItems = SETTINGSMANAGER.getNoShowReasonPresets(_c);
            }
            else if (_messageType.equals(_MESSAGE_TYPE.DEBUG_DATA))
            {
                oItems = SETTINGSMANAGER.getDebugList(_c);
            }
            else
            {
                throw new UnsupportedOperationException();
            }
        }

        public String getAdapterType()
        {
            return oAdapterType;
        }

        public int getCount()
        {
            return oItems.length;
        }

        public String getItem(int position)
        {
            return oItems[position];
        }

        public long getItemId(int position)
        {
            // Rows are told apart by position only; the listeners never use this id.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            LinearLayout l = (LinearLayout) getLayoutInflater().inflate(R.layout.row_plot, null);
            TextView t = (TextView) l.findViewById(R.id.plotRow_label);
            // Null entries are shown as NEW_MESSAGE.
            t.setText((oItems[position] == null) ? NEW_MESSAGE : oItems[position]);
            return l;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Child 1 is the editor: back from it slides to the list, disables editing and hides the
        // keyboard, while back from the list closes the screen.
        if (flip.getDisplayedChild() == 1)
        {
            flip.setInAnimation(this, R.anim.in_from_left);
            flip.setOutAnimation(this, R.anim.out_to_right);

            flip.getInAnimation().setDuration(250);
            flip.getOutAnimation().setDuration(250);
            flip.showPrevious();
            txtMessage.setEnabled(false);
            lstPresets.requestFocus();


            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        else
        {
            finish();
        }
    }
}
