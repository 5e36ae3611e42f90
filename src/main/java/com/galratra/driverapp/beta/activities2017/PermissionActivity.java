/*
 * Walks a fixed list of runtime permissions one at a time, asking only for those not yet granted,
 * and returns to the caller with an error-message extra. Each request's sort order doubles as its
 * request code, so the result callback knows which permission was answered and where to resume.
 * beginPermissionsCheck starts the activity for a result only when at least one permission is
 * missing. The caller then reads PERMISSION_REQUEST_ERROR_MESSAGE, which equals
 * ERROR_MESSAGE_NO_ERROR when every permission was granted and holds the matching fail message
 * when one was refused; both outcomes use RESULT_OK.
 */
package com.galratra.driverapp.beta.activities2017;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.activities.AnyActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AnyActivity {

    /**
     * The walk starts one below this value, so the first entry must use this sort order or a
     * greater one to be asked.
     */
    private static final Integer SORT_INDEX_MIN = 100;

    public static final String PERMISSION_REQUEST_ERROR_MESSAGE = "error_message";
    public static final String ERROR_MESSAGE_NO_ERROR = "";

    /**
     * One permission, with its place in the walk and the text returned when it is refused.
     */
    private static class PermissionRequest {
        private int oSortOrder;
        private String oPermission;
        private String oFailMessage;

        public PermissionRequest(int _sortOrder, String _premission, String _failMessage){
            oSortOrder = _sortOrder;
            oPermission = _premission;
            oFailMessage =  _failMessage;
        }

        public int getSortOrder(){
            return  oSortOrder;
        }

        public String getPermission() {
            return oPermission;
        }

        public String getFailMessage() {
            return oFailMessage;
        }

        public String toString(){
            return oPermission;
        }
    }

    /**
     * The list is rebuilt on each call, and entries are added in rising sort order, which
     * getNextPermissionRequest depends on. Background location is added only on Android 10 (Q) and
     * later, so on older releases the walk jumps from 300 to 400. Each fail message is the same
     * resource string with %1 replaced by a phrase for that permission.
     */
    private static List<PermissionRequest> getAllPermissionRequests(Context _context){

        List<PermissionRequest> requests = new ArrayList<>();

        int firstIndexOfNonSMSPermissions = SORT_INDEX_MIN;

        requests.add(new PermissionRequest(firstIndexOfNonSMSPermissions, Manifest.permission.READ_PHONE_STATE, _context.getString(R.string.permission_failed_quit_message).replace("%1", "see your device's details")));

        requests.add(new PermissionRequest(300, Manifest.permission.ACCESS_FINE_LOCATION, _context.getString(R.string.permission_failed_quit_message).replace("%1", "access your device's location")));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requests.add(new PermissionRequest(350, Manifest.permission.ACCESS_BACKGROUND_LOCATION, _context.getString(R.string.permission_failed_quit_message).replace("%1", "access your device's location in the background")));
        }

        requests.add(new PermissionRequest(400, Manifest.permission.RECORD_AUDIO, _context.getString(R.string.permission_failed_quit_message).replace("%1", "use your device's microphone")));
        requests.add(new PermissionRequest(500, Manifest.permission.WRITE_EXTERNAL_STORAGE, _context.getString(R.string.permission_failed_quit_message).replace("%1", "access to your device's storage")));
        requests.add(new PermissionRequest(600, Manifest.permission.CALL_PHONE, _context.getString(R.string.permission_failed_quit_message).replace("%1", "make phone calls")));

        return  requests;
    }

    /**
     * Returns null when no entry has this sort order.
     */
    private PermissionRequest getPermissionRequestAt(Context _c, int _sortOrder){
        PermissionRequest match = null;
        for (PermissionRequest p : getAllPermissionRequests(_c)){
            if (p.getSortOrder() == _sortOrder) {
                match = p;
                break;
            }
        }
        return  match;
    }

    /**
     * Returns the first entry in list order whose sort order exceeds _previousSortOrder, or null
     * past the last one. For example, from 99 it gives 100, and from 300 it gives 350 on Q and
     * later, else 400.
     */
    private PermissionRequest getNextPermissionRequest(Context _c, int _previousSortOrder){
        PermissionRequest next = null;
        for (PermissionRequest p : getAllPermissionRequests(_c)){
            if (p.getSortOrder() > _previousSortOrder) {
                next = p;
                break;
            }
        }
        return  next;
    }

    @Override
    public  void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // non-functional TextView to render as a background
        TextView view = new TextView(this);
        view.setBackgroundColor(getResources().getColor(R.color.WhiteSmoke));
        setContentView(view);

        // Starting at 99 makes the first lookup return the entry at 100.
        requestNextPermission(this, SORT_INDEX_MIN -  1);
    }

    /**
     * Recurses past permissions already held, so one call may skip several entries before asking.
     * When none remain, it finishes with the no-error message.
     */
    private void requestNextPermission(Context _c, int _sortOrder){

        PermissionRequest next = getNextPermissionRequest(_c, _sortOrder);

        if (next == null) {

            // we're finished, return ok
            Intent resultIntent = new Intent();
            resultIntent.putExtra(PERMISSION_REQUEST_ERROR_MESSAGE, ERROR_MESSAGE_NO_ERROR);
            setResult(RESULT_OK, resultIntent);
            finish();

        } else {

            // do we already have the next permission?
            if (hasPermission(next.getPermission())) {

                // yes -  skip to the next one
                requestNextPermission(_c, next.getSortOrder());
            } else {

                // The walk resumes in onRequestPermissionsResult, which receives this sort order
                // as its request code.
                requestPermission(next.getPermission(), next.getSortOrder());
            }
        }
    }

    protected Boolean hasPermission(String _permission) {
        if (ContextCompat.checkSelfPermission(this, _permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    protected void requestPermission(String _permission, int _requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{_permission}, _requestCode);
    }

    /**
     * requestCode is the sort order of the asked permission. A grant continues after it. A refusal
     * ends the walk at once, and later permissions are never asked. An interrupted request gives
     * empty arrays and is passed over; the request still showing answers later.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length == 0) {
            return;
        }

        // Only the first result is read, since each request asks for a single permission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED){

            // permission is cool, move on...
            requestNextPermission(this, requestCode);

        } else {

            // eject button for non-starters
            PermissionRequest failedPermission = getPermissionRequestAt(this, requestCode);

            // The refused permission's fail message goes back under RESULT_OK, so callers must
            // check the extra, not the result code.
            Intent resultIntent = new Intent();
            resultIntent.putExtra(PERMISSION_REQUEST_ERROR_MESSAGE, failedPermission.getFailMessage());
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    public static Boolean checkPermission(Context _c, String _permission) {
        return (ContextCompat.checkSelfPermission(_c, _permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns false without starting anything when every listed permission is already held.
     * Otherwise it starts the activity and returns true, and the answer arrives in _activity's
     * onActivityResult under _requestCode.
     */
    public static boolean beginPermissionsCheck(Activity _activity, Integer _requestCode){
        if (hasAllPermissions(_activity)){
            return false;
        } else {
            Intent intent = new Intent(_activity, com.galratra.driverapp.beta.activities2017.PermissionActivity.class);
            _activity.startActivityForResult(intent, _requestCode);
            return true;
        }
    }

    /**
     * Stops at the first missing permission; the result is true only when every entry listed for
     * this release is granted.
     */
    private static Boolean hasAllPermissions(Context _c){

        Boolean hasPermissions = true;

        for (PermissionRequest p : getAllPermissionRequests(_c)){
            if (!checkPermission(_c, p.getPermission())) {
               hasPermissions = false;
               break;
            }
        }

        return  hasPermissions;
    }
}
