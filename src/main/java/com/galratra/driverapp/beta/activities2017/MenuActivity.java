/*
 * Slides an overlay menu in from the left over a ViewGroup the caller supplies, and slides it out
 * again. The back key closes an open menu before doing anything else. Subclasses implement
 * showMenu() so that it calls the two-argument form with their background and login state, and the
 * options-menu key reaches it through onCreateOptionsMenu. The background group is stored on show,
 * so back presses and item selections, which carry no view, can later hide the same menu.
 */
package com.galratra.driverapp.beta.activities2017;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.driverapp.beta.Globals;
import com.galratra.driverapp.beta.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

public abstract class MenuActivity extends DataActivity implements Globals.CrossFunctions.Menus.OnMenuItemSelectedListener {

    private ViewGroup aStoredMenuBackground;
    /**
     * Stays null until the menu is first queried or shown; menuShowing() turns null into false.
     */
    private Boolean aMenuShowing;

    protected boolean menuShowing(){
        if (aMenuShowing == null){
            aMenuShowing = false;
        }
        return aMenuShowing;
    }

    @Override
    public void onItemSelected(String _tag) {
        hideMenu(aStoredMenuBackground);
    }

    protected void onBackPressedWithNoMenuShowing() {}

    @Override
    public final void onBackPressed() {

        if (menuShowing()) {
            // hide the menu
            hideMenu(aStoredMenuBackground);

        } else {
            // go back
            onBackPressedWithNoMenuShowing();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu _menu) {
        showMenu();
        return true;
    }

    protected abstract void showMenu ();

    protected void showMenu(final ViewGroup _background, Boolean _loggedIn){

        // Set at once rather than when the animation ends, so a back press during the slide-in
        // already hides the menu.
        aMenuShowing = true;

        aStoredMenuBackground = _background;

        _background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu(_background);
            }
        });

        LayoutInflater inflater;

        // Clearing first keeps repeated shows from stacking copies of the layout inside the
        // background.
        _background.removeAllViews();

        inflater = getLayoutInflater();
        // Because a parent is given, inflate attaches the layout to _background and returns
        // _background itself, so the lookups below search the menu layout inside it.
        final ViewGroup menuContent = (ViewGroup) inflater.inflate(R.layout.menu, _background);

        TextView lblSubHeader = menuContent.findViewById(R.id.lblMenuSubHeader);

        String appVersion = "";

        // If the package lookup fails, the subheader is left showing the empty string.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            appVersion = " v" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {}

        lblSubHeader.setText(appVersion);

        ImageButton btnMenuClose;

        btnMenuClose = menuContent.findViewById(R.id.frmMenu_btnBack);

        btnMenuClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideMenu(_background);
            }
        });

        // attach/load the various menu items
        Globals.CrossFunctions.Menus.setupMenuItems(this, (LinearLayout)findViewById(R.id.frmMenu_layoutMenuItems), _loggedIn, this);

        // Visibility is set at animation start, so both views show when the bounce begins even
        // after a previous hideMenu made them GONE.
        YoYo.with(Techniques.BounceInLeft)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        _background.setVisibility(View.VISIBLE);
                        menuContent.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) { }

                    @Override
                    public void onAnimationCancel(Animator animator) { }

                    @Override
                    public void onAnimationRepeat(Animator animator) { }
                })
                .playOn(menuContent);
    }

    public void hideMenu(final ViewGroup _background) {

        // The first child is the root of the inflated menu layout, since showMenu clears the group
        // before inflating.
        final ViewGroup menuContent = (ViewGroup)_background.getChildAt(0);

        aMenuShowing = false;

        // Views go GONE only at animation end, so the slide-out stays visible, while aMenuShowing
        // is already false during it.
        YoYo.with(Techniques.SlideOutLeft)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) { }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        _background.setVisibility(View.GONE);
                        menuContent.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) { }

                    @Override
                    public void onAnimationRepeat(Animator animator) { }
                })
                .playOn(menuContent);
    }
}
