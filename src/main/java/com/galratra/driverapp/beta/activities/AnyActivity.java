/*
 * A base activity for the app's screens to extend. onCreate applies window setup (fullscreen when
 * the settings ask for it, portrait lock, keep screen on), registers the bug handler and the fade
 * animation, then calls the onCreated hook. onResume records the activity in STATUSMANAGER, starts
 * SpeakService when its RUNNING flag is false and stops any current speech. The final onDestroy
 * runs the onDestroying hook, then walks the content view tree to detach background drawable
 * callbacks and remove child views. It also offers helpers for the keyboard, background image,
 * debug toasts, tag lookups and WindowManager overlays.
 */
package com.galratra.driverapp.beta.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.galratra.driverapp.beta.DEBUGMANAGER;
import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.SOUNDMANAGER;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.cdToast;
import com.galratra.driverapp.beta.dialogs.Dialog_MsgBox;
import com.galratra.driverapp.beta.services.SpeakService;

import java.util.ArrayList;

public abstract class AnyActivity extends AppCompatActivity {
    /**
     * Delegates entirely to the dialog's own showForReal; the activity adds nothing around the
     * call.
     */
    public void showGalraTraDialog(Dialog_MsgBox _d) {
            _d.showForReal();
    }

    /**
     * Both branches wrap the Globals.getBackgroundImage bitmap in a BitmapDrawable built with this
     * activity's resources, so the bitmap gets the screen's density. API 16 and later use
     * setBackground; older releases only have setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected final void setBackground() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection ConstantConditions
            getWindow().getDecorView().findViewById(android.R.id.content).setBackground(
                    new BitmapDrawable(getResources(),Globals.getBackgroundImage(this)));
        } else {
            //noinspection ConstantConditions
            getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundDrawable(
                    new BitmapDrawable(getResources(),Globals.getBackgroundImage(this)));
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden three ways: hide via the window's token, hide via the focused
        // view's window token when something has focus, and set the window's soft input state to
        // hidden.
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        // getCurrentFocus returns null when no view has focus, and calling getWindowToken on it
        // would then throw, so this step is guarded.
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // The soft input state takes effect when the window next gains focus, so the keyboard
        // stays down after returning to this screen.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * A plain substring test, so ".devmode" counts wherever it appears in the package name.
     */
    protected boolean isDeveloperEdition() {
        return this.getPackageName().contains(".devmode");
    }

    /**
     * fade_in_fast is the incoming animation and fade_out_fast the outgoing one; since onCreate
     * calls this, subclasses can override it to change or drop the entering transition.
     */
    protected void overrideAnimations() {
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }
    /**
     * Window flags are set before onCreated, and before a subclass's own onCreate continues after
     * super, so they are in place before any content view is set. setFlags masks with
     * FLAG_FULLSCREEN, so only that one bit changes.
     */
    @Override
    public void onCreate(Bundle _savedState) {
        super.onCreate(_savedState);
        Window w = getWindow();
        if (SETTINGSMANAGER.isFullScreen(this)) {
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Globals.registerBugHandler(this);
        overrideAnimations();
        // The subclass hook runs last, after all window setup and the bug handler registration.
        onCreated();
    }
    protected void onCreated() {}

    /**
     * Each resumed activity overwrites CURRENT_ACTIVITY, so it points at the most recently resumed
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        STATUSMANAGER.CURRENT_ACTIVITY = this;

        // The service is started only when its static RUNNING flag is false, so a running service
        // does not get another start command on every resume.
        if (!SpeakService.RUNNING) {
            Intent i = new Intent(this, SpeakService.class);
            this.startService(i);
        }

        SOUNDMANAGER.stopCurrentSpeaking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // this is called for any class to tidy up ..
    protected void onDestroying() { }

    /**
     * Final so a subclass cannot skip the view cleanup; subclass teardown goes in onDestroying,
     * which runs before the views are unbound.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        onDestroying();
        View v = null;
        try {
            // The content frame's first child is the root that setContentView installed. If no
            // layout was set, getChildAt returns null and unbinding is skipped, and any thrown
            // exception is logged as a warning instead of escaping onDestroy.
            v = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        } catch (Exception e) {
             DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, "Cannot find root view", this.toString());
        }

        if (v != null) {
            DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_DEBUG, "unbindDrawables", this.toString());
            unbindDrawables(v);
        }
    }

    /**
     * Depth first: each background drawable's callback is cleared so it no longer refers back to
     * its view, then children are handled before their parent's views are removed.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                // AdapterView throws UnsupportedOperationException from removeAllViews, so its
                // children are left attached; any other exception is caught and logged.
                if (!(view instanceof AdapterView<?>)) {
                    ((ViewGroup) view).removeAllViews();
                }
            } catch (Exception e) {
                DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, "Ignore Ex in unbindDr..", e.getStackTrace().toString());
            }
        }
    }


    /**
     * Does nothing unless Globals.isDebug is true; when it is, the message is shown as a long
     * toast and also logged at WARN with the tag "DEBUG".
     */
    public void debugLog(String _message) {
        if(isDebug()) {
            cdToast.showLong(this, _message);
            DEBUGMANAGER.Log(DEBUGMANAGER.LOG_LEVEL_WARN, "DEBUG", _message);
        }
    }

    public boolean isDebug() {
        return Globals.isDebug(this);
    }

    /**
     * The search starts under the layout root from setContentView, so the root itself is never
     * tested against the tag.
     */
    public ArrayList<View> getViewsByTag(String _tag){

            ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            return getViewsByTag(root, _tag);
    }
    /**
     * Each nested group is searched before the child itself is checked, so descendants come before
     * their parent in the list. The tag's toString is compared ignoring case, for example a tag
     * "Price" matches "price", and views with a null tag are skipped.
     */
    public ArrayList<View> getViewsByTag(ViewGroup root, String tag){
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.toString().equalsIgnoreCase(tag)) {
                views.add(child);
            }

        }
        return views;
    }

    /**
     * Same order as getViewsByTag, but every descendant is included and the root is not. A root
     * holding group G, which holds view A, gives [A, G].
     */
    public ArrayList<View> getViews(ViewGroup root) {
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViews((ViewGroup) child));
            }

            views.add(child);

        }
        return views;
    }

    /**
     * Inflating with a null parent means the layout's own root layout params are ignored, and the
     * WRAP_CONTENT size set here applies instead. Because the window is not focusable and not
     * touch modal, touches outside it go to the windows behind. Keep the returned group so it can
     * be passed to unDrawFromWindow.
     */
    public ViewGroup drawOnTop(int _layout) {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSPARENT);
        localLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup overlay = (ViewGroup)getLayoutInflater().inflate(_layout, null);
        windowManager.addView(overlay, localLayoutParams);
        return overlay;
    }

    /**
     * Must receive the same ViewGroup that drawOnTop added, and it goes through the same
     * application-context WindowManager.
     */
    public void unDrawFromWindow(ViewGroup _view) {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(_view);
    }


}
