/*
 * Lists alert sounds in one of two modes chosen by the launch-reason extra: managing the files
 * already in the folder given by Globals.getJobOfferSoundsFileLocation, or picking a new one from
 * the device's media library. In the current-sounds mode each row can be previewed or deleted, and
 * the add button starts a second instance of this activity in the pick-new mode. Selecting a row
 * there copies the file into the folder and finishes, and the first instance's onResume rebuilds
 * its list so the copy appears. Each adapter owns one MediaPlayer shared by its rows, which
 * onPause and a delete release before the adapter is dropped.
 */
package com.galratra.driverapp.beta.activities;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.cdToast;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SoundChooser extends AnyActivity {

    /**
     * Key and the two values of the intent extra that selects the mode; launchers pass one of
     * these two values.
     */
    public static String EXTRA_LAUNCH_REASON = "_LAUNCH_REASON";
    public static String LAUNCH_REASON_BROWSE_FOR_NEW_TRACK = "_BROWSENEW";
    public static String LAUNCH_REASON_BROWSE_CURRENT_TRACKS = "_BROWSECURRENT";

    /**
     * Read once in onCreate; onResume uses it on every return to the front to choose the adapter.
     */
    private String oLaunchReason;
    private ListView oList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_chooser);

        setBackground();

        oLaunchReason = getIntent().getStringExtra(EXTRA_LAUNCH_REASON);

        oList = (ListView)findViewById(R.id.list);

    }

    /**
     * Builds the list afresh on each resume rather than in onCreate, so files copied by the
     * pick-new instance show up on return, and a new player replaces the one onPause released.
     */
    @Override
    protected void onResume(){
        super.onResume();

        TextView title = (TextView)findViewById(R.id.frmSoundChooser_title);
        ImageButton btnBack = (ImageButton)findViewById(R.id.frmSoundChooser_btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton btnAddNew = (ImageButton)findViewById(R.id.frmSoundChooser_btnAddNew);

        // Pick-new mode hides the add button, since adding happens by selecting a row.
        if (oLaunchReason.equals(LAUNCH_REASON_BROWSE_FOR_NEW_TRACK)){
            title.setText("Available Sounds");
            AudioEntry[] e = getMusicOnDevice();
            oList.setAdapter(new PickNewAdapter(e));
            btnAddNew.setVisibility(View.GONE);
        }else if (oLaunchReason.equals(LAUNCH_REASON_BROWSE_CURRENT_TRACKS)){
            title.setText("Current Sounds");
            AudioEntry[] e = getCurrentMusic();
            oList.setAdapter(new ShowCurrentAdapter(e));
            btnAddNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a new instance in pick-new mode; this instance stays below it and
                    // refreshes in onResume after that one finishes.
                    Intent i = new Intent(SoundChooser.this, SoundChooser.class);
                    i.putExtra(SoundChooser.EXTRA_LAUNCH_REASON, SoundChooser.LAUNCH_REASON_BROWSE_FOR_NEW_TRACK);
                    Globals.StartActivity(SoundChooser.this, i);
                }
            });
        }else{
            // With an unknown reason no adapter is set, so the list stays empty and releasePlayer
            // finds nothing to release.
            cdToast.showLong(this, "Invalid launch reason");
        }

    }

    @Override
    protected void onPause() {
        // Stops any preview and frees the list's player; onResume builds the list again with a
        // new one.
        super.onPause();
        releasePlayer();
    }

    /**
     * Releases the preview player of the list's adapter, before the adapter is replaced or the
     * screen leaves the front.
     */
    private void releasePlayer() {
        // Both adapters own a player under the same field name but share no base type, hence the
        // two casts; a list with no adapter matches neither branch.
        if (oList.getAdapter() instanceof ShowCurrentAdapter) {
            ((ShowCurrentAdapter) oList.getAdapter()).oMediaPlayer.release();
        } else if (oList.getAdapter() instanceof PickNewAdapter) {
            ((PickNewAdapter) oList.getAdapter()).oMediaPlayer.release();
        }
    }

    private void onNewItemSelected(String _uri){

        try{
            // _uri is a filesystem path taken from the media DATA column, and the copy keeps its
            // file name. Finishing only on success returns to the current-sounds list, whose
            // onResume then shows the new file; on failure this screen stays open.
            FileUtils.copyFileToDirectory(new File(_uri), new File(Globals.getJobOfferSoundsFileLocation(this)));
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            cdToast.showShort(this, "Could not copy file");
        }

    }

    private void onDeleteItemPressed(final String _uri){

        Dialog_MsgBox d = new Dialog_MsgBox(getApplicationContext(), "Are you sure you wish to delete this file?", Dialog_MsgBox._SHOWBUTTONS.YESNO);
        d.setOnButtonPressListener(new Dialog_MsgBox.OnButtonPressListener() {
            @Override
            public void ButtonPressed(Dialog_MsgBox._BUTTON _button) {
                if(_button.equals(Dialog_MsgBox._BUTTON.YES)){
                    // deleteQuietly reports failure as false rather than throwing. On success the
                    // folder is read again, and the old adapter's player is released before its
                    // adapter is replaced, which stops any preview still playing.
                    if(FileUtils.deleteQuietly(new File(_uri)))
                    {
                        AudioEntry[] e = getCurrentMusic();
                        releasePlayer();
                        oList.setAdapter(new ShowCurrentAdapter(e));
                    }else{
                        cdToast.showLong(SoundChooser.this, "Unable to delete file");
                    }
                }
            }
        });
        d.show();
    }

    private AudioEntry[] getMusicOnDevice(){

        // The projection order fixes the column indexes used below: 0 display name, 1 title, 2
        // file path. Sorting on LOWER(title) ignores case, e.g. "apple" comes before "Banana".
        Cursor mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                null, null, "LOWER(" +  MediaStore.Audio.Media.TITLE + ") ASC");
        int count = mCursor.getCount();

        int i = 0;
        // Sized from the cursor count and filled in cursor order; an empty result leaves
        // moveToFirst false and returns a zero-length array.
        AudioEntry[] songs = new AudioEntry[count];

        if (mCursor.moveToFirst()) {
            do {
                // The path becomes the entry's uri, which preview and copy both use as a file
                // path.
                songs[i] = new AudioEntry(mCursor.getString(2), mCursor.getString(0), mCursor.getString(1));
                i++;
            } while (mCursor.moveToNext());
        }
        mCursor.close();

        return songs;

    }

    private AudioEntry[] getCurrentMusic(){
        List<AudioEntry> l = new LinkedList<AudioEntry>();
        // Subfolders are skipped; only plain files in the sounds folder are listed, in the order
        // listFiles returns them.
        for(File f : new File(Globals.getJobOfferSoundsFileLocation(this)).listFiles()){
            if (!f.isDirectory()){

                // Below Gingerbread MR1, where MediaMetadataRetriever is not available, the file
                // name stands in for both name and title. Newer versions read the title tag, which
                // can be null for an untagged file; getView then falls back to the file name.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1){

                    l.add(new AudioEntry(f.getAbsolutePath(), f.getName(), f.getName()));

                }else{

                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(f.getAbsolutePath());
                    l.add(new AudioEntry(f.getAbsolutePath(), mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE), mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)));
                    try {
                        mmr.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return l.toArray(new AudioEntry[l.size()]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows for files already in the sounds folder: preview and delete, with the select button
     * hidden.
     */
    private class ShowCurrentAdapter extends BaseAdapter{

        private AudioEntry[] oItems;
        private MediaPlayer oMediaPlayer;

        public ShowCurrentAdapter(AudioEntry[] _items){
            oItems = _items;
            // setup Media Player
            oMediaPlayer = new MediaPlayer();

        }

        @Override
        public int getCount() {
            return oItems.length;
        }

        @Override
        public AudioEntry getItem(int position) {
            return oItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call; convertView is not reused.
            LinearLayout l = (LinearLayout)getLayoutInflater().inflate(R.layout.row_media_browser, null);
            TextView t = (TextView)l.findViewById(R.id.lblTrackName);

            String text = oItems[position].getTitle();
            // A missing or empty title falls back to the last path segment, e.g.
            // ".../sounds/horn.mp3" shows as "horn.mp3".
            if(text == null) text = "";
            if(text.equals("")){
                File f = new File(oItems[position].getUri());
                text = f.getName();
            }
            t.setText(text);

            ImageButton btnDelete = (ImageButton)l.findViewById(R.id.btnTrackDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At least one sound must stay: with a single entry the delete is refused
                    // before any confirmation is shown.
                    if (oItems.length < 2){
                        new Dialog_MsgBox(SoundChooser.this, "You cannot delete the only remaining entry").show();
                    }else{
                        onDeleteItemPressed(getItem(position).getUri());
                    }
                }
            });

            ImageButton btnPlay = (ImageButton)l.findViewById(R.id.btnTrackPreview);
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any failure to load or start the file is caught here and reported as a
                        // toast, and the list stays usable.
                        playSong(getItem(position).getUri());
                    }catch(Exception ex){
                        cdToast.showLong(SoundChooser.this, "Could not play file");
                        ex.printStackTrace();
                    }
                }
            });

            ImageButton btnSelect = (ImageButton)l.findViewById(R.id.btnTrackSelect);
            btnSelect.setVisibility(View.GONE); // we don't need this for this adapter
            
            return l;
        }

        /**
         * reset returns the shared player to its idle state, which setDataSource requires, so
         * tapping another row stops the current preview and starts the new one. prepare loads the
         * file synchronously before start.
         */
        private void playSong(String path) throws IllegalArgumentException, IllegalStateException, IOException{
            // Play song
            oMediaPlayer.reset();
            oMediaPlayer.setDataSource(path);
            oMediaPlayer.prepare();
            oMediaPlayer.start();
        }

    }

    /**
     * Rows for device audio from the media library: preview and select, with delete hidden; its
     * player works like the one in ShowCurrentAdapter.
     */
    private class PickNewAdapter extends BaseAdapter{

        private AudioEntry[] oItems;
        private MediaPlayer oMediaPlayer;

        public PickNewAdapter(AudioEntry[] _items){
            oItems = _items;
            // setup Media Player
            oMediaPlayer = new MediaPlayer();

        }

        @Override
        public int getCount() {
            return oItems.length;
        }

        @Override
        public AudioEntry getItem(int position) {
            return oItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LinearLayout l = (LinearLayout)getLayoutInflater().inflate(R.layout.row_media_browser, null);
            TextView t = (TextView)l.findViewById(R.id.lblTrackName);

            String text = oItems[position].getTitle();
            if(text == null) text = "";
            if(text.equals("")){
                File f = new File(oItems[position].getUri());
                text = f.getName();
            }

            t.setText(text);

            ImageButton btnDelete = (ImageButton)l.findViewById(R.id.btnTrackDelete);
            btnDelete.setVisibility(View.GONE);  // we don't need this for this adapter

            ImageButton btnPlay = (ImageButton)l.findViewById(R.id.btnTrackPreview);
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        playSong(getItem(position).getUri());
                    }catch(Exception ex){
                        cdToast.showLong(SoundChooser.this, "Could not play file");
                        ex.printStackTrace();
                    }
                }
            });

            ImageButton btnSelect = (ImageButton)l.findViewById(R.id.btnTrackSelect);
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting copies the file into the sounds folder and, on success, closes
                    // this screen.
                    onNewItemSelected(getItem(position).getUri());
                }
            });

            return l;
        }

        private void playSong(String path) throws IllegalArgumentException, IllegalStateException, IOException {
            // Play song
            oMediaPlayer.reset();
            oMediaPlayer.setDataSource(path);
            oMediaPlayer.prepare();
            oMediaPlayer.start();
        }

    }

    /**
     * Holds one row's file path, display name and title; the title may be null when it comes from
     * file metadata.
     */
    private class AudioEntry{

        private String oUri;
        private String oDisplayName;
        private String oTitle;

        public AudioEntry(String _uri, String _displayName, String _title){
            oUri = _uri;
            oDisplayName = _displayName;
            oTitle = _title;
        }

        public String getUri(){
            return oUri;
        }

        public String getDisplayName(){
            return oDisplayName;
        }

        public String getTitle(){
            return oTitle;
        }

    }

}
