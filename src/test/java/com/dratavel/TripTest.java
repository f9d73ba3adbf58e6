/*
 * Drives the driver's trip screens under Robolectric, changing the server's trip through set and
 * reading it back through server. stored writes the app's saved order and the server's trip status
 * together. onBoard builds on stored to reopen the home in an on-board trip, which the pay-method
 * tests need before they open the fare dialog. Each test starts from login and waits on the screen
 * with until, because replies arrive after the click that asked for them.
 */
package com.dratavel;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.connection.ServerConnection;
import com.driver.bean.CustomerRequestBean;
import com.norbevik.ParseInfo;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Data;

/** The trip to payment and completion, restoring an unfinished trip; the fare, the pay-method branches, ParseInfo without prefs. */
@RunWith(RobolectricTestRunner.class)
public class TripTest extends HomeCase {

	/** The order as the app stores it, in the given status, and the server's trip in serverStatus. */
	void stored(String status, int serverStatus) {
		// The saved order has request id "501", which the restore test reads back from the Payment
		// intent. Its status is the app's string code, set apart from the server's numeric status,
		// so a test can pair any two.
		prefs().setOrderInfo(new CustomerRequestBean("501", "", "", "", "9001", "", "", "1"));
		prefs().setOrderStatus(status);
		set(() -> trip().status = serverStatus);
	}

	/** driver1 restarts the app in an on-board trip (restore of status 3) and sees end trip. */
	void onBoard() throws Exception {
		login("driver1", "pass1");
		stored("3", Data.ON_BOARD);
		show(24.8607, 67.0104);
		// Restoring is finished once the trip layout shows the end button and no longer the start
		// button.
		until(() -> shown(R.id.LayoutStartEndTrip) && !shown(R.id.btnStartTrip) && shown(R.id.btnEndTrip));
	}

	static String fareText(Dialog fare, int id) {
		return text(fare.findViewById(id));
	}

	@Test
	public void cashTripRunsFromArrivalToCompletion() throws Exception {
		accepted();
		v(R.id.btnDriverArrived).performClick();
		until(() -> status() == Data.ARRIVED && shown(R.id.LayoutStartEndTrip) && shown(R.id.btnStartTrip));
		assertEquals(app().getString(R.string.pickup_location_reached), message());
		v(R.id.btnStartTrip).performClick();
		until(() -> status() == Data.ON_BOARD && shown(R.id.btnEndTrip));
		// metres adds up the straight distance between consecutive fixes, measured by Location
		// itself, so the expected fare follows the path the simulated fixes trace.
		double metres = 0;
		// Five steps of 0.01 degree south, each about 1.1 km, make about 5.5 km. At 40 per km that
		// is about 222, above the 150 minimum, so no minimum case arises.
		for (int i = 1; i <= 5; i++) {
			Location at = fix(24.8607 - 0.01 * i, 67.0104);
			at.setSpeed(10);
			metres += at.distanceTo(fix(24.8607 - 0.01 * (i - 1), 67.0104));
			shadowOf(locations()).simulateLocation(at);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		}
		Dialog fare = fareDialog();
		// The expected fare has no per-minute part because the five 11-second idles make only 55
		// s. Tax is 18% of the fare, rounded up on its own and added: f = 222 gives 222 + 40 =
		// 262.
		long f = (long) Math.ceil(40 * metres / 1000), total = f + (long) Math.ceil(f * 0.18);
		assertEquals("Rs. " + f, fareText(fare, R.id.valFarePC));
		assertEquals("Rs. " + total, fareText(fare, R.id.valTotalPC));
		fare.findViewById(R.id.submitAmountPC).performClick();
		// Lets the dialog opened by the click appear before its message is read.
		ShadowLooper.idleMainLooper();
		assertEquals(app().getString(R.string.take_cash_text), message());
		press(BUTTON_POSITIVE);
		until(() -> status() == Data.PAYMENT && message().startsWith(app().getString(R.string.payment_success_text)));
		// The server's stored fare must equal the dialog's total, tax included.
		assertEquals(total, server(() -> trip().fare), 0);
		press(BUTTON_POSITIVE);
		// Completion also resets the saved order status to "0".
		until(() -> status() == Data.COMPLETED && prefs().getOrderStatus().equals("0"));
		assertFalse(shown(R.id.LayoutStartEndTrip));
	}

	/** Card: the server notifies the customer, whose answer comes by push "8" (shown at once, or notified and shown when the home resumes). */
	@Test
	public void cardPayMethodAsksServerToNotifyCustomerAndCompletesOnPushedAnswer() throws Exception {
		set(() -> trip().payement_method = "4");
		// The pay method is set on the server before onBoard, so the restored trip already carries
		// it.
		onBoard();
		fareDialog().findViewById(R.id.submitAmountPC).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app().getString(R.string.request_customer_to_pay_by_card), message());
		press(BUTTON_POSITIVE);
		until(() -> status() == Data.PAYMENT
				&& app().getString(R.string.wait_customer_response).equals(ShadowToast.getTextOfLatestToast()));
		// A refusal push ("success" "0") shows the failure text followed by an empty line, not the
		// push's alert, and the dialog offers a retry.
		push("alert", "The customer refused", "push_type", "8", "success", "0");
		until(() -> message().equals(app().getString(R.string.payment_failed_text) + "\n"));
		assertEquals(app().getString(R.string.retry_text), ((AlertDialog) dialog()).getButton(BUTTON_POSITIVE).getText());
		dialog().dismiss();
		// While the home is paused in the background, the paid push is not shown at once. It is
		// posted as a notification whose intent opens SlidingMain, and resuming the home shows the
		// success message.
		toBackground();
		main.pause();
		push("alert", "The customer paid", "push_type", "8", "success", "1");
		Notification n = notification(13);
		assertEquals(SlidingMain.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		main.resume();
		until(() -> message().equals(app().getString(R.string.payment_success_text)));
		press(BUTTON_POSITIVE);
		until(() -> status() == Data.COMPLETED && prefs().getOrderStatus().equals("0"));
	}

	@Test
	public void fareIsPerKmPlusPerMinuteAtLeastMinimumLessDiscountPlusTax() throws Exception {
		set(() -> trip().has_discount = "20");
		onBoard();
		prefs().setDistance(7250);
		// 750000 ms is 12.5 min, charged as 12 whole minutes at 5 each.
		prefs().setOnBoardTime(System.currentTimeMillis() - 750000);
		Dialog fare = fareDialog(); // 40 x 7.25 km + 5 x 12 min = 350, less 20
		assertEquals("Rs. 330", fareText(fare, R.id.valFarePC));
		// The tax row: 18% of 330 is 59.4, rounded up to 60, which gives the 390 total.
		assertEquals("Rs. 60", fareText(fare, R.id.valTipPC));
		assertEquals("Rs. 390", fareText(fare, R.id.valTotalPC));
		// 7250 m is shown as 7 Kms, dropping the fraction that the fare still charges.
		assertEquals("7 Kms", fareText(fare, R.id.valDistancePC));
		assertEquals("12 min", fareText(fare, R.id.valTimePC));
		fare.dismiss();
		prefs().setDistance(1000);
		// 150000 ms is 2.5 min, so 2 minutes add 10.
		prefs().setOnBoardTime(System.currentTimeMillis() - 150000);
		fare = fareDialog(); // 40 + 10 is below the minimum 150
		// The 150 minimum less the 20 discount gives 130. 18% of 130 is 23.4, rounded up to 24, so
		// the total is 154.
		assertEquals("Rs. 130", fareText(fare, R.id.valFarePC));
		assertEquals("Rs. 154", fareText(fare, R.id.valTotalPC));
	}

	@Test
	public void otherPayMethodPaysAtOnceAndRefusalOffersRetry() throws Exception {
		set(() -> trip().payement_method = "2");
		onBoard();
		Dialog fare = fareDialog();
		// substring(4) drops the "Rs. " prefix so the total can be compared as a number.
		String total = fareText(fare, R.id.valTotalPC).substring(4);
		set(() -> trip().status = Data.DISPATCHER_CANCELLED);
		// With the trip neither on board nor in payment, the backend's payment actions refuse with
		// "The trip is not ready for payment.", the text expected next.
		fare.findViewById(R.id.submitAmountPC).performClick();
		String refused = app().getString(R.string.payment_failed_text) + "\nThe trip is not ready for payment.";
		until(() -> message().equals(refused));
		set(() -> trip().status = Data.ON_BOARD);
		// The trip was put back on board just before, so the retry can succeed.
		assertEquals(app().getString(R.string.retry_text), ((AlertDialog) dialog()).getButton(BUTTON_POSITIVE).getText());
		press(BUTTON_POSITIVE);
		until(() -> status() == Data.PAYMENT);
		// The retried payment stores the total shown before the refusal.
		assertEquals(Double.parseDouble(total), server(() -> trip().fare), 0);
	}

	@Test
	public void restoreShowsCancelOpensPaymentAndResumesStep() throws Exception {
		login("driver1", "pass1");
		// Each stored and show pair reopens the home from another saved status. Status "1" with a
		// dispatcher-cancelled trip shows the cancel message.
		stored("1", Data.DISPATCHER_CANCELLED);
		show(24.8607, 67.0104);
		until(() -> message().equals(app().getString(R.string.order_cancelled_disp)));
		// Status "4" with the trip in payment starts Payment and hands it the saved order under
		// the "key" extra.
		stored("4", Data.PAYMENT);
		show(24.8607, 67.0104);
		until(() -> shadowOf((Application) app()).peekNextStartedActivity() != null);
		Intent payment = shadowOf((Application) app()).getNextStartedActivity();
		assertEquals(Payment.class.getName(), payment.getComponent().getClassName());
		assertEquals("501", ((CustomerRequestBean) payment.getSerializableExtra("key")).getRequestId());
		// Status "2" with the trip at arrival resumes at the start-trip step, draws the route and
		// hides the arrived layout.
		stored("2", Data.ARRIVED);
		show(24.8607, 67.0104);
		until(() -> shown(R.id.btnStartTrip) && shown(R.id.LayoutStartEndTrip) && !map().getPolylines().isEmpty());
		assertFalse(shown(R.id.LayoutDriverArrived));
	}

	@Test
	public void requestWithoutPrefsIsDroppedAndKeepsFarePrefs() throws Exception {
		login("driver1", "pass1");
		// Posts a real location update and keeps its raw reply, which holds request 501 and the
		// fare prefs.
		JSONObject reply = new JSONObject(new ServerConnection(app()).doPost_Location_Update(
				"https://dispatch.example/new_web/index.php/driver_con/updateDriverLocation", "67.0104", "24.8607", "1", "",
				prefs().getDRIVERSESSION(), "0", "0"));
		assertEquals("501", new ParseInfo().getCustomer_request_by_isRequest(reply.toString(), app()).getRequestId());
		// Parsing the full reply stored the per-km amount 40 from its prefs.
		assertEquals(40, prefs().getPerKmAmount(), 0);
		// Setting 33 first lets the last check show that the reply without prefs writes nothing.
		prefs().setPerKmAmount("33");
		reply.remove("prefs");
		// Without the prefs object the request is dropped, and parsing gives null although the
		// request is still in the reply.
		assertNull(new ParseInfo().getCustomer_request_by_isRequest(reply.toString(), app()));
		assertEquals(33, prefs().getPerKmAmount(), 0);
	}
}
