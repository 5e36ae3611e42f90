/*
 * Base for the reader module's activities. On creation it sends users who need an access token but
 * are not logged in to login and finishes; otherwise it sets orientation and action bar, then
 * calls the subclass's onSafeCreate. It rechecks the token when the app returns from the
 * background and slides screens on back and on activity start. Its showFragment overloads all end
 * in one replace transaction, tagged by default with the fragment's simple class name, which
 * getFragment(Class) uses to look fragments up.
 */
package com.fenvevo.merchant.reader.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.network.rpcActions.rpcActionCheckToken;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.network.rpcManager;
import com.fenvevo.merchant.reader.util.ViewUtils;

public abstract class SumUpReaderModuleBaseActivity extends AppCompatActivity {
	/**
	 * Subclasses do their setup here rather than in onCreate, since this runs only after the login
	 * check passes.
	 */
	protected abstract void onSafeCreate(Bundle savedInstanceState);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		if (!ReaderModuleCoreState.Instance().get(IdentityModel.class).isLoggedIn() && requiresAccessToken()) {
			//The app was killed in the background
			Log.dAndCrashTracker("App was killed in the background, redirecting to login");
			LoginActivity.startForExpiredAccessTokenPassingDeepLink(false, null);

			// Android requires super.onCreate even on this path; passing null keeps saved
			// fragments from being restored into an activity that finishes at once.
			super.onCreate(null);
			finish();
		} else {
			super.onCreate(savedInstanceState);

			// Tablets follow the user's rotation setting; phones stay in portrait, normal or
			// reversed.
			if (getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
			}

			setUpActionBar();

			// Invalidating on every back stack change makes the options menu be rebuilt for
			// whichever fragment is now shown.
			getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

				@Override
				public void onBackStackChanged() {
					supportInvalidateOptionsMenu();
				}
			});

			onSafeCreate(savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This class only clears the flag, so the token check is posted once per return from the
		// background and only for a logged-in user.
		if (ReaderModuleCoreState.Instance().isAppInBackground()) {
			ReaderModuleCoreState.Instance().setAppInBackground(false);
			// send check token
			if (ReaderModuleCoreState.Instance().get(IdentityModel.class).isLoggedIn()) {
				rpcManager.Instance().postAction(new rpcActionCheckToken());
			}
		}
	}

	/**
	 * Activities that may open without a logged-in user override this to return false.
	 */
	protected boolean requiresAccessToken() {
		return true;
	}

	protected void setUpActionBar() {
		// Some activities don't have an Action Bar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		// The up arrow acts exactly like the back key, including its slide animation.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after super, so the slide applies to the transition that a finishing back press
		// starts.
		animateDown();
	}

	@Override
	public void startActivity(final Intent intent) {
		super.startActivity(intent);

		animateUp();
	}

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode) {
		super.startActivityForResult(intent, requestCode);

		animateUp();
	}

	protected void setLabel(@IdRes final int labelResourceId, final int stringId) {
		// The int is looked up as a string resource.
		setLabel(labelResourceId, getString(stringId));
	}

	protected void setLabel(@IdRes final int labelResourceId, final CharSequence value) {
		ViewUtils.setLabel(this, labelResourceId, value);
	}

	public void showFragment(final Fragment fragment, final boolean addToBackStack) {
		showFragment(R.id.fragment_container, fragment, addToBackStack);
	}

	public void slideInFragment(final Fragment fragment) {
		// Not added to the back stack; the -1 pop values still count as given because enter and
		// exit are set, so custom animations are applied.
		showFragment(R.id.fragment_container, fragment, false, R.anim.slide_in_right, R.anim.slide_out_left, -1, -1);
	}

	public void fadeInFragment(final Fragment fragment) {
		showFragment(R.id.fragment_container, fragment, false, R.anim.fade_in, R.anim.fade_out, -1, -1);
	}

	public void showFragment(final Fragment fragment, final String tag, final boolean addToBackStack) {
		showFragment(R.id.fragment_container, fragment, tag, addToBackStack, -1, -1, -1, -1);
	}

	public void showFragment(@IdRes final int containerId, final Fragment fragment, final boolean addToBackStack) {
		showFragment(containerId, fragment, addToBackStack, -1, -1, -1, -1);
	}

	public void showFragment(@IdRes final int containerId, final Fragment fragment, final boolean addToBackStack, @AnimRes final int enter, @AnimRes final int exit, @AnimRes final int popEnter, @AnimRes final int popExit) {
		showFragment(containerId, fragment, fragment.getClass().getSimpleName(), addToBackStack, enter, exit, popEnter, popExit);
	}

	public void showFragment(@IdRes final int containerId, final Fragment fragment, final String tag, final boolean addToBackStack, @AnimRes final int enter, @AnimRes final int exit, @AnimRes final int popEnter, @AnimRes final int popExit) {
		//Don't show fragments once the activity is finishing
		if (isFinishing()) {
			Log.i("Activity is finishing, not showing fragment");
		} else {
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			if (addToBackStack) {
				// Without pop animations, fall back to the standard open transition
				if (popEnter == -1 && popExit == -1) {
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				}

				// A null name means the entry can only be popped by order, not by name.
				transaction.addToBackStack(null);
			}

			// Only set custom animations when at least one was provided
			final boolean useCustomTransition = enter != -1 || exit != -1 || popEnter != -1 || popExit != -1;

			// Example: slideInFragment gives enter and exit with both pops at -1 and no back
			// stack, so custom animations are set and no standard transition is.
			if (useCustomTransition) {
				transaction.setCustomAnimations(enter, exit, popEnter, popExit);
			}

			transaction.replace(containerId, fragment, tag);
			// Commits even after state has been saved, at the cost that this change can be lost if
			// the activity is later restored.
			transaction.commitAllowingStateLoss();
		}
	}

	public Fragment getFragment(final Class<? extends Fragment> fragmentClass) {
		// Only finds fragments shown with the default tag, the simple class name; fragments given
		// a custom tag are missed.
		return getFragment(fragmentClass.getSimpleName());
	}

	public Fragment getFragment(final String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	public Fragment getCurrentFragment() {
		// Returns only what sits in the default container, not fragments shown into other
		// containers.
		return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	public void animateDown() {
		// Reverse of animateUp: the incoming screen enters from the left while the old one leaves
		// to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void animateUp() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
