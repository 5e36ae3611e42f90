/*
 * Tests card payment for an account job. The job screen's pay button opens PaymentActivity, which
 * starts the card service's sign-in and checkout screens for a result and reports the outcome to
 * dispatch as a HISTORY_LOG line. onJob logs in with a 10% plus 0.50 surcharge, offers JOB and
 * puts the passenger on board; openPayment then presses pay and builds the payment screen.
 * runForResult waits for each screen the payment screen starts, builds it, lets the test act on it
 * and hands its result back through the shadow, since Robolectric delivers no results by itself.
 * stop destroys the payment screen before it stops the run.
 */
package com.galratra.driverapp.beta.activities2017;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvevo.merchant.reader.api.StandInCheckoutActivity;
import com.fenvevo.merchant.reader.api.StandInLoginActivity;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.models.TransactionInfo;
import com.galratra.driverapp.beta.DispatchRun;
import com.galratra.driverapp.beta.LoggedInRun;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.galratraJob;
import com.galratra.driverapp.beta.payment.CreditCardHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card payment for an account job, from the job screen through the card-payment stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

	/** An account (not cash) job, £10.00. */
	private static final String JOB = "J8~1 High St~2 Beach Rd~1~0~0~0~0~10.00~0";

	private LoggedInRun r;
	/**
	 * Kept so that stop can destroy the payment screen; tests that destroy it themselves set it to
	 * null.
	 */
	private ActivityController<PaymentActivity> pay;

	@After
	public void stop() {
		if (pay != null) pay.destroy();
		if (r != null) r.stop();
	}

	/** Logged in, with a 10% + £0.50 card surcharge, the job offered and the passenger on board. */
	private void onJob(boolean _amendPrice) throws Exception {
		r = LoggedInRun.loggedIn(c -> {
			// The percentage is stored as an int, the flat amount as a string, and the amend-price
			// switch as a boolean.
			SETTINGSMANAGER.SETTINGS.CREDIT_CARD_SURCHARGE_PERCENTAGE.putValue(c, 10);
			SETTINGSMANAGER.SETTINGS.CREDIT_CARD_SURCHARGE_FLAT.putValue(c, "0.5");
			SETTINGSMANAGER.SETTINGS.CREDIT_CARD_SHOW_AMMEND_PRICE.putValue(c, _amendPrice);
		});
		r.offer(JOB);
		// The server moves the job to POB, as it would once the passenger is aboard.
		r.serverSets("SETPOB|", galratraJob.JOB_STATUS.POB);
	}

	/** The payment screen opened from the job screen's pay button. */
	private PaymentActivity openPayment() {
		r.view(R.id.jobScreen_btnPay).performClick();
		// next returns the intent the pay button started, which carries the job to the payment
		// screen.
		pay = Robolectric.buildActivity(PaymentActivity.class, LoggedInRun.next(PaymentActivity.class)).setup();
		return pay.get();
	}

	/** Waits for _a to start the screen _c for a result, with the request code _request. */
	private static ShadowActivity.IntentForResult startedForResult(Activity _a, Class<?> _c, int _request) throws Exception {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		// Screens of another class started for a result are skipped; each poll removes one entry
		// from the queue.
		DispatchRun.await(() -> (next[0] = shadowOf(_a).getNextStartedActivityForResult()) != null
				&& next[0].intent.getComponent().getClassName().equals(_c.getName()));
		// The request code is checked because the payment screen tells a sign-in result from a
		// checkout result by this code.
		assertEquals(_request, next[0].requestCode);
		return next[0];
	}

	/** Waits for the screen _a starts for a result, runs it as _c (the stand-in's screen) and returns it to _a. */
	private <T extends Activity> T runForResult(Activity _a, Class<T> _c, int _request, java.util.function.Consumer<T> _user) throws Exception {
		Intent started = startedForResult(_a, _c, _request).intent;
		T screen = Robolectric.buildActivity(_c, started).setup().get();
		_user.accept(screen);
		// Passes on the result code and data that the built screen set, as Android would do when
		// that screen finishes.
		shadowOf(_a).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	private static String allText(View _v) {
		// A TextView, buttons included, gives its text plus a newline; a ViewGroup joins its
		// children's text depth first; any other view gives an empty string.
		if (_v instanceof TextView) return ((TextView) _v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (_v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _v).getChildCount(); i++) b.append(allText(((ViewGroup) _v).getChildAt(i)));
		}
		return b.toString();
	}

	private static void click(Activity _a, String _button) {
		// The content frame's first child is the screen's root layout. Only its direct children
		// are searched, so a button nested deeper is never clicked.
		ViewGroup lay = (ViewGroup) ((ViewGroup) _a.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < lay.getChildCount(); i++) {
			View v = lay.getChildAt(i);
			// Every direct child whose text equals _button is clicked, so two buttons with the
			// same label would both fire.
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(_button)) v.performClick();
		}
	}

	@Test
	public void accountJobPaysByCardThroughSignInAndCheckoutUnpaid() throws Exception {
		onJob(false);
		assertEquals(View.VISIBLE, r.view(R.id.jobScreen_btnPay).getVisibility());
		PaymentActivity a = openPayment();

		// not signed in to the card service: its sign-in screen, then the checkout
		runForResult(a, StandInLoginActivity.class, CreditCardHandler.REQUEST_SUMUP_LOGIN, l -> click(l, "Log in"));
		StandInCheckoutActivity c = runForResult(a, StandInCheckoutActivity.class, CreditCardHandler.REQUEST_SUMUP_CARD_PAYMENT,
				x -> click(x, "Close"));
		String checkout = allText(c.findViewById(android.R.id.content));
		// 11.5 is the 10.00 fare plus 10% (1.00) plus the 0.50 flat surcharge.
		assertTrue(checkout, checkout.startsWith("Taxi Ride\n11.5 GBP\nFrom: 1 High St\nTo: 2 Beach Rd\nNot paid"));

		// Closing the checkout unpaid yields a history line ending PTI-FAILED, after which the
		// payment screen finishes.
		assertTrue(r.dispatch.awaitLine("HISTORY_LOG|").endsWith("PTI-FAILED"));
		DispatchRun.await(a::isFinishing);
	}

	@Test
	public void amendedFareWithSurchargePaidShowsSuccess() throws Exception {
		onJob(true);
		// signed in to the card service earlier
		click(Robolectric.buildActivity(StandInLoginActivity.class).setup().get(), "Log in");

		r.view(R.id.jobScreen_btnPay).performClick();
		((EditText) r.view(R.id.dlgPrice_txtFare)).setText("20");
		// The amended fare of 20 plus 10% (2.00) plus 0.50 gives 22.50, so the surcharge shown is
		// 2.50.
		assertEquals("£22.50", ((TextView) r.view(R.id.dlgPrice_lblTotalFare)).getText().toString());
		assertEquals("A card surcharge of £2.50 will be added", ((TextView) r.view(R.id.dlgPrice_lblSurchargePrompt)).getText().toString());
		r.view(R.id.dlgPrice_btnGo).performClick();
		LoggedInRun.tick(1);
		// Dispatch is sent the amended fare without the surcharge, formatted as 20.0.
		assertEquals("PRICE_UPDATE|20.0", r.dispatch.awaitLine("PRICE_UPDATE|"));
		pay = Robolectric.buildActivity(PaymentActivity.class, LoggedInRun.next(PaymentActivity.class)).setup();
		PaymentActivity a = pay.get();

		Intent checkout = startedForResult(a, StandInCheckoutActivity.class, CreditCardHandler.REQUEST_SUMUP_CARD_PAYMENT).intent;
		// The checkout is asked for the total including the surcharge.
		assertEquals("22.5", checkout.getStringExtra("standin-total"));
		// the result a paid checkout gives, built here: the stand-in itself never answers paid
		shadowOf(a).receiveResult(checkout, Activity.RESULT_OK, new Intent()
				.putExtra(SumUpAPI.EXTRA_RESULT_CODE, SumUpAPI.RESULT_CODE_TRANSACTION)
				.putExtra(SumUpAPI.EXTRA_TRANSACTION_INFO, new TransactionInfo("SUCCESSFUL", 22.5)));
		assertTrue(r.dispatch.awaitLine("HISTORY_LOG|").endsWith("PTI-SUCCESSFUL"));
		// On success the result text appears and the progress spinner is removed.
		DispatchRun.await(() -> a.findViewById(R.id.text).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) a.findViewById(R.id.text)).getText().toString().endsWith("PTI-SUCCESSFUL"));
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void cashJobHasNoPayButtonAndFailedSignInOrLostResultEndUnpaid() throws Exception {
		onJob(false);
		// the office makes the job cash, then account again
		r.dispatch.standIn.sendLine("JOB_UPDATE|" + JOB.replace("~10.00~0", "~10.00~1"));
		// A last field of 1 makes the job cash, and the pay button goes; sending the original JOB
		// line brings it back.
		DispatchRun.await(() -> r.view(R.id.jobScreen_btnPay).getVisibility() == View.GONE);
		r.dispatch.standIn.sendLine("JOB_UPDATE|" + JOB);
		DispatchRun.await(() -> r.view(R.id.jobScreen_btnPay).getVisibility() == View.VISIBLE);

		PaymentActivity a = openPayment();
		// sign-in left with back: no checkout, the driver is told
		runForResult(a, StandInLoginActivity.class, CreditCardHandler.REQUEST_SUMUP_LOGIN, Activity::onBackPressed);
		LoggedInRun.tick(1);
		assertEquals("Login Error\nCould not start payment", ShadowToast.getTextOfLatestToast());
		// A failed sign-in starts no checkout.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// a checkout screen that returns nothing (killed) counts as not paid
		a.onActivityResult(CreditCardHandler.REQUEST_SUMUP_CARD_PAYMENT, Activity.RESULT_CANCELED, null);
		// A missing result, with null data, is logged as NOD-0.
		assertTrue(r.dispatch.awaitLine("HISTORY_LOG|").endsWith("NOD-0"));
	}

	@Test
	public void closedWithinTheStartDelayStartsNothing() throws Exception {
		onJob(false);
		PaymentActivity a = openPayment();
		// The screen is closed and destroyed before its delayed start has run.
		a.onBackPressed();
		pay.pause().stop().destroy();
		pay = null;
		// Two seconds pass, so a start still pending would have been queued by now.
		LoggedInRun.passSeconds(2);
		// Drains every start made for a result; none of them may be the sign-in screen.
		for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
			assertFalse(i.intent.toString(), i.intent.getComponent().getClassName().equals(StandInLoginActivity.class.getName()));
		}
	}

	@Test
	public void signInResultReachingARecreatedScreenGoesOnToTheCheckout() throws Exception {
		onJob(false);
		PaymentActivity a = openPayment();
		Intent signIn = startedForResult(a, StandInLoginActivity.class, CreditCardHandler.REQUEST_SUMUP_LOGIN).intent;
		StandInLoginActivity l = Robolectric.buildActivity(StandInLoginActivity.class, signIn).setup().get();
		click(l, "Log in");
		// the screen was destroyed behind the sign-in; the result reaches its new instance before it resumes
		pay.pause().stop().destroy();
		// Built with the same intent but only through create and start, so the result can arrive
		// before resume, in the order Android uses.
		pay = Robolectric.buildActivity(PaymentActivity.class, a.getIntent()).create().start();
		pay.get().onActivityResult(CreditCardHandler.REQUEST_SUMUP_LOGIN, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		pay.resume();
		// The new instance must go on from the sign-in result to the checkout.
		startedForResult(pay.get(), StandInCheckoutActivity.class, CreditCardHandler.REQUEST_SUMUP_CARD_PAYMENT);
	}
}
