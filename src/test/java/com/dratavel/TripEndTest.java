/*
 * Drives request 501 through accept, arrival, no-show and cancel on the home screen, checking both
 * the backend's trip record and the visible screen. The screen's timers are advanced with idleFor
 * on the paused main looper, so the 180 s and 30 s waits cost no real time, while server replies
 * are awaited with until. Shared backend fields are changed inside synchronized blocks on
 * Backend.class, and the home controller in main is torn down after each test.
 */
package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.welnoVan.GcmMessageHandler;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Data.Trip;

/** No-show and cancel, on request 501 driven through the home screen. */
@RunWith(RobolectricTestRunner.class)
public class TripEndTest extends BackendCase {

	/**
	 * Null in the tests that build only CancelTrip; closeMain then has nothing to tear down.
	 */
	ActivityController<SlidingMain> main;

	@After
	public void closeMain() {
		if (main != null)
			main.pause().stop().destroy();
	}

	View view(int id) {
		return main.get().findViewById(id);
	}

	static Trip trip() {
		return Backend.data.trip("501");
	}

	static CharSequence message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog is up or it was dismissed, so a check like
		// text(...).equals(message()) simply stays false until the dialog shows.
		return d != null && d.isShowing() ? shadowOf(d).getMessage() : null;
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click handler posted, such as the next screen state or request.
		ShadowLooper.idleMainLooper();
	}

	static void idleFor(int seconds) {
		// Moves the main looper's clock forward and runs every timer due within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String text(int id) {
		return app().getString(id);
	}

	/** Logs in as driver1, lets the home screen's poll bring request 501 and accepts it. */
	void accept() throws Exception {
		login("driver1", "pass1");
		main = Robolectric.buildActivity(SlidingMain.class).setup();
		until(() -> view(R.id.layoutForPickupDetails).getVisibility() == View.VISIBLE);
		view(R.id.btnAcceptOrder).performClick();
		// Waits for the server's status 1 and the home's cancel_available flag, which the cancel
		// tests depend on.
		until(() -> trip().status == 1 && HomeMapActivity.cancel_available);
	}

	/** Arrives, waits the 180 s for the no-show button and confirms it. */
	void noShow() throws Exception {
		accept();
		view(R.id.btnDriverArrived).performClick();
		yes();
		until(() -> trip().status == 2);
		// 179 s then 1 s pins the threshold: the no-show button is hidden at 179 s and shown at
		// 180 s.
		idleFor(179);
		assertEquals(View.GONE, view(R.id.btnNoShow).getVisibility());
		idleFor(1);
		assertEquals(View.VISIBLE, view(R.id.btnNoShow).getVisibility());
		view(R.id.btnNoShow).performClick();
		yes();
	}

	/** The home screen is back to idle: no order stored, no trip buttons. */
	void assertIdle() throws Exception {
		// Polled because the reset to order status "0" may only follow the server's reply.
		until(() -> new MyPreferences(app()).getOrderStatus().equals("0") && !HomeMapActivity.inAcceptedRequest);
		assertEquals(View.GONE, view(R.id.LayoutStartEndTrip).getVisibility());
	}

	/** The home menu as the action bar builds it. */
	Menu menu() {
		// PopupMenu only supplies an empty Menu; onCreatePanelMenu fills it as the action bar
		// would, so item visibility reflects the home's current trip state.
		Menu menu = new PopupMenu(main.get(), view(R.id.mapLay)).getMenu();
		main.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	@Test
	public void noShowAsksServerAndPushedComingOutKeepsTrip() throws Exception {
		noShow();
		// The server records reason "no show" once the no-show request reaches it.
		until(() -> "no show".equals(trip().reason));
		// An answer of "1" brings the coming-out dialog, and the trip stays at status 2 with Start
		// Trip offered.
		push("alert", "Customer answered", "push_type", "4", "noshow_response", "1");
		until(() -> text(R.string.customer_coming_out).equals(message()));
		yes();
		assertEquals(2, trip().status);
		assertEquals(View.VISIBLE, view(R.id.btnStartTrip).getVisibility());
	}

	@Test
	public void pushedCancelAnswerEndsTripAndHomeGoesIdle() throws Exception {
		noShow();
		until(() -> "no show".equals(trip().reason));
		// An answer of "0" brings the customer-cancel dialog instead.
		push("alert", "Customer answered", "push_type", "4", "noshow_response", "0");
		until(() -> text(R.string.customer_cancel_trip).equals(message()));
		yes();
		assertIdle();
	}

	@Test
	public void withoutPushServerAnswerAfterThirtySecondsIsRead() throws Exception {
		synchronized (Backend.class) {
			// The server holds answer "0", and the app's stored pushed answer is emptied so it
			// must ask the server after the 30 s wait.
			trip().noshow_response = "0";
		}
		Constant.CUSTOMER_NOSHOW_RESPONSE = "";
		noShow();
		until(() -> "no show".equals(trip().reason));
		// 29 s then 1 s pins the 30 s wait before the server is asked.
		idleFor(29);
		assertNull(message());
		idleFor(1);
		until(() -> text(R.string.customer_cancel_trip).equals(message()));
		assertEquals(5, trip().status);
		yes();
		assertIdle();
	}

	@Test
	public void noShowOfRequestFromElsewhereReturnsToIdle() throws Exception {
		synchronized (Backend.class) {
			// With request source "3", the no-show ends the trip at status 21 without any customer
			// answer.
			trip().request_source = "3";
		}
		noShow();
		until(() -> trip().status == 21);
		assertIdle();
	}

	@Test
	public void cancelFromMenuSendsReasonAndNoteAndHomeGoesIdle() throws Exception {
		accept();
		assertTrue(menu().findItem(R.id.home_cancel_order).isVisible());
		shadowOf(main.get()).clickMenuItem(R.id.home_cancel_order);
		Intent open = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		CancelTrip cancel = Robolectric.buildActivity(CancelTrip.class, open).setup().get();
		cancel.findViewById(R.id.reason2).performClick();
		((EditText) cancel.findViewById(R.id.cancel_msg)).setText("Road closed");
		cancel.findViewById(R.id.yes).performClick();
		yes();
		until(() -> trip().status == 17 && cancel.isFinishing());
		// The stored reason joins the chosen reason's text and the note with a comma, e.g.
		// customer_far_msg followed by ",Road closed".
		assertEquals(text(R.string.customer_far_msg) + ",Road closed", trip().reason);
		// The result is handed from CancelTrip to the home by hand; the home then starts a fresh
		// SlidingMain, which replaces the old controller.
		shadowOf(main.get()).receiveResult(open, shadowOf(cancel).getResultCode(), null);
		Intent restart = started(SlidingMain.class);
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(SlidingMain.class, restart).setup();
		assertIdle();
	}

	@Test
	public void cancelWithoutReasonShowsToastAndSendsNothing() throws Exception {
		// Built alone with only the req_id extra, so no home screen takes part.
		CancelTrip cancel = Robolectric.buildActivity(CancelTrip.class,
				new Intent(app(), CancelTrip.class).putExtra("req_id", "501")).setup().get();
		((EditText) cancel.findViewById(R.id.cancel_msg)).setText("Road closed");
		cancel.findViewById(R.id.yes).performClick();
		assertEquals(text(R.string.cancel_reason), ShadowToast.getTextOfLatestToast());
		// Without a reason there is a toast but no confirmation dialog, and the screen stays open.
		assertNull(message());
		assertFalse(cancel.isFinishing());
	}

	@Test
	public void cancelWithoutAnswerShowsNetworkToastAndStays() throws Exception {
		CancelTrip cancel = Robolectric.buildActivity(CancelTrip.class,
				new Intent(app(), CancelTrip.class).putExtra("req_id", "501")).setup().get();
		cancel.findViewById(R.id.reason1).performClick();
		// With the backend stopped, the confirmed cancel fails, so the check_network toast must
		// come while CancelTrip stays open.
		Backend.stop();
		cancel.findViewById(R.id.yes).performClick();
		yes();
		until(() -> cancel.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		assertEquals(text(R.string.check_network), ShadowToast.getTextOfLatestToast());
		assertFalse(cancel.isFinishing());
	}

	@Test
	public void cancelIsOfferedOnlyForThreeMinutesAfterAccepting() throws Exception {
		accept();
		// Cancel is still offered at 179 s after accepting; at 180 s the menu hides it.
		idleFor(179);
		assertTrue(HomeMapActivity.cancel_available);
		idleFor(1);
		assertFalse(menu().findItem(R.id.home_cancel_order).isVisible());
	}
}
