/*
 * Drives the Payment activity that the home screen starts when a stored order is in status 4.
 * payment() sets trip 501's status on the server and the stored order status to 4, builds
 * SlidingMain and waits until its next started activity is Payment. Because Robolectric only
 * records started activities, opened() then builds Payment from that intent by hand. Tests fill
 * amount, tip and coupon, press submit or verify, and answer the alert dialogs through TripEndTest
 * helpers.
 */
package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The payment screen, opened by a stored order in status 4. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends BackendCase {

	/**
	 * Kept so that closeMain can tear down the main screen after each test.
	 */
	ActivityController<SlidingMain> main;

	@After
	public void closeMain() {
		if (main != null)
			main.pause().stop().destroy();
	}

	/** Driver1 with request 501 stored in status 4: the home screen restores it into Payment. */
	Payment payment() throws Exception {
		synchronized (Backend.class) {
			TripEndTest.trip().status = 4;
		}
		login("driver1", "pass1");
		new MyPreferences(app()).setOrderStatus("4");
		main = Robolectric.buildActivity(SlidingMain.class).setup();
		final Payment[] pay = { null };
		// The assignment inside the condition keeps the first Payment found. Once pay[0] is set,
		// opened() is no longer called, so no further started intents are taken from the queue.
		until(() -> pay[0] != null || (pay[0] = opened()) != null);
		return pay[0];
	}

	/** Payment set up from the next started screen, if that is Payment. */
	static Payment opened() {
		// getNextStartedActivity removes the intent it returns, so each call looks at a different
		// start.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i != null && i.getComponent().getClassName().equals(Payment.class.getName())
				? Robolectric.buildActivity(Payment.class, i).setup().get() : null;
	}

	static EditText field(Payment p, int id) {
		return (EditText) p.findViewById(id);
	}

	@Test
	public void paymentSendsAmountAndTipThenCompletesJourneyAndOpensIdleMain() throws Exception {
		Payment p = payment();
		// The amount starts at 450. With a tip of 50, the confirmation shows the total 500.0.
		assertEquals("450", field(p, R.id.et_amount_p).getText().toString());
		field(p, R.id.et_tip_p).setText("50");
		p.findViewById(R.id.btn_submit_p).performClick();
		assertEquals("Total Amount : 500.0", TripEndTest.message());
		// The first yes confirms the total. The second answers the success dialog, after which the
		// trip is completed on the server, a new SlidingMain opens and the stored order status is
		// back at "0".
		TripEndTest.yes();
		until(() -> "Payment Successful. Trip Completed!!!!".equals(TripEndTest.message()));
		assertEquals(500.0, TripEndTest.trip().fare, 0);
		TripEndTest.yes();
		until(() -> TripEndTest.trip().status == 15);
		assertEquals(SlidingMain.class.getName(), started(SlidingMain.class).getComponent().getClassName());
		assertEquals("0", new MyPreferences(app()).getOrderStatus());
	}

	@Test
	public void verifiedCouponIsTheOnePaidWith() throws Exception {
		Payment p = payment();
		field(p, R.id.et_amount_p).setText("40");
		field(p, R.id.et_tip_p).setText("0");
		field(p, R.id.etCouponNumbr).setText("WELCOME50");
		// Verify pays with the coupon directly: the success message appears without a total to
		// confirm first.
		p.findViewById(R.id.btn_verify_p).performClick();
		until(() -> "Payment Successful. Trip Completed!!!!".equals(TripEndTest.message()));
		assertEquals("WELCOME50", TripEndTest.trip().coupon);
	}

	@Test
	public void emptyAmountShowsToastAndRefusedPaymentStaysOnScreen() throws Exception {
		Payment p = payment();
		// An empty amount is refused with a toast before any dialog is shown.
		field(p, R.id.et_amount_p).setText("");
		p.findViewById(R.id.btn_submit_p).performClick();
		assertEquals("Please Enter Amount...!", ShadowToast.getTextOfLatestToast());
		assertNull(TripEndTest.message());
		synchronized (Backend.class) {
			// With the server's trip already at status 15, the payment that follows is answered
			// with an error.
			TripEndTest.trip().status = 15;
		}
		field(p, R.id.et_amount_p).setText("450");
		p.findViewById(R.id.btn_submit_p).performClick();
		TripEndTest.yes();
		until(() -> "Something went wrong".equals(TripEndTest.message()));
		TripEndTest.yes();
		// The refused payment leaves Payment open and the stored status at "4", so it can be tried
		// again.
		assertFalse(p.isFinishing());
		assertEquals("4", new MyPreferences(app()).getOrderStatus());
	}
}
