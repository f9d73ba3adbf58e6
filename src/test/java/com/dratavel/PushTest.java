package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welnoVan.AudioPlayerSvc;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Data;

/** Pushes as GCM delivers them, and trip events by push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends PushCase {
	static void serverStatus(int status) {
		synchronized (Backend.class) {
			Backend.data.trip("501").status = status;
		}
	}

	static void assertIdle() {
		assertEquals("0", new MyPreferences(app()).getOrderStatus());
		assertFalse(HomeMapActivity.inAcceptedRequest);
	}

	/** A push reaches the showing home as its broadcast, else a notification opening its screen (with the latest sender), replayed on resume. */
	@Test
	public void messagePushShowsOnHomeIsNotifiedWhileAwayAndReplayedOnResume() throws Exception {
		open("driver3", "pass3");
		push("push_type", "2", "alert", "New message", "sender_id", "0", "sender_type", "1", "trip_id", "", "message", "Come to the office.");
		shown(app().getString(R.string.from_text, "Admin", "Come to the office.")).dismiss();
		main.pause().stop();
		push("push_type", "2", "alert", "New message", "sender_id", "2", "sender_type", "2", "trip_id", "", "message", "Fuel is paid.");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Notification n = notification(5);
		assertEquals("New Message...", n.extras.getString(Notification.EXTRA_TITLE));
		Intent chat = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MyChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("receiver_id"));
		assertEquals("Fuel is paid.", chat.getStringExtra("message"));
		main.restart().resume();
		shown(app().getString(R.string.from_text, "Driver", "Fuel is paid."));
	}

	/** A request push with the app in the background rings and its notification opens the request. */
	@Test
	public void requestPushInBackgroundRingsAndItsNotificationOpensTheRequest() throws Exception {
		login("driver1", "pass1");
		toBackground();
		push("push_type", "0", "alert", "New customer request", "push_id", "501");
		Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AudioPlayerSvc.class.getName(), ring.getComponent().getClassName());
		assertEquals("back", ring.getStringExtra("status"));
		Notification n = notification(1);
		assertEquals("New customer request", n.extras.getString(Notification.EXTRA_TITLE));
		main = Robolectric.buildActivity(SlidingMain.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		until(() -> view(R.id.layoutForPickupDetails).getVisibility() == View.VISIBLE);
		assertEquals(Backend.data.trip("501").pickup_location, ((TextView) view(R.id.txtPickupLocOrder)).getText().toString());
	}

	/** A later request push in the background gives its notification that push's id, not the earlier one's. */
	@Test
	public void laterRequestPushInBackgroundNotifiesItsOwnPushId() throws Exception {
		login("driver1", "pass1");
		toBackground();
		push("push_type", "0", "alert", "New customer request", "push_id", "501");
		new MyPreferencesForCheck(app()).setCheckForRequest(true); // taken again, as the home screen does when it opens
		push("push_type", "0", "alert", "New customer request", "push_id", "502");
		assertEquals("502", shadowOf(notification(1).contentIntent).getSavedIntent().getStringExtra("push_id"));
	}

	/** The home screen's request poll stops while it is hidden (else a leaked poll swallows requests). */
	@Test
	public void homeStopsAskingForRequestsWhileHiddenAndAsksAgainOnReturn() throws Exception {
		Backend.data.trip("501").driver_id = "";
		open("driver1", "pass1");
		main.pause().stop();
		tasks.submit(() -> { }).get(10, TimeUnit.SECONDS);
		synchronized (Backend.class) {
			Backend.data.trip("501").driver_id = "1";
		}
		for (int i = 0; i < 22; i++) {
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.GONE, view(R.id.layoutForPickupDetails).getVisibility());
		main.restart().resume();
		until(() -> view(R.id.layoutForPickupDetails).getVisibility() == View.VISIBLE);
	}

	/** Push "1" during a trip shows the customer-cancel dialog and returns to idle. */
	@Test
	public void customerCancelPushDuringTripShowsDialogAndReturnsToIdle() throws Exception {
		inTrip();
		serverStatus(Data.CUSTOMER_CANCELLED);
		push("push_type", "1", "alert", "The customer cancelled the trip", "cancel_from", "1");
		ok(shown(text(R.string.customer_cancel_trip)));
		assertIdle();
	}

	/** Push "7" with MyChat open closes it; the home shows the dispatcher-cancel dialog and returns to idle. */
	@Test
	public void dispatcherCancelPushWhileChatIsOpenClosesChatAndHomeShowsDialog() throws Exception {
		inTrip();
		shadowOf(main.get()).clickMenuItem(R.id.home_chat_driver);
		Intent i = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		ActivityController<MyChat> chat = Robolectric.buildActivity(MyChat.class, i).setup();
		serverStatus(Data.DISPATCHER_CANCELLED);
		push("push_type", "7", "alert", "The dispatcher cancelled the trip");
		ok(shown(text(R.string.dispatcher_cancel_trip)));
		assertTrue(chat.get().isFinishing());
		chat.close();
		assertIdle();
	}

	/** In a trip, the home's menu opens CancelTrip for a result; the home is stopped behind it. */
	ShadowActivity.IntentForResult cancelTripOpened() throws Exception {
		inTrip();
		shadowOf(main.get()).clickMenuItem(R.id.home_cancel_order);
		ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
		main.pause().stop();
		return request;
	}

	/** Hands CancelTrip's result to the home, closes both and sets up the main screen that the home restarts. */
	void homeTakesResultAndRestarts(ShadowActivity.IntentForResult request, ActivityController<CancelTrip> cancel) {
		shadowOf(main.get()).receiveResult(request.intent, shadowOf(cancel.get()).getResultCode(), null);
		cancel.close();
		Intent restart = shadowOf(main.get()).getNextStartedActivity();
		main.close();
		main = Robolectric.buildActivity(SlidingMain.class, restart).setup();
	}

	/** Push "1" with CancelTrip open shows its dialog there; the home returns to idle. */
	@Test
	public void customerCancelPushWhileCancelTripIsOpenEndsItAndHomeReturnsToIdle() throws Exception {
		ShadowActivity.IntentForResult request = cancelTripOpened();
		ActivityController<CancelTrip> cancel = Robolectric.buildActivity(CancelTrip.class, request.intent).setup();
		serverStatus(Data.CUSTOMER_CANCELLED);
		push("push_type", "1", "alert", "The customer cancelled the trip", "cancel_from", "1");
		ok(shown(text(R.string.customer_cancel_trip)));
		assertTrue(cancel.get().isFinishing());
		homeTakesResultAndRestarts(request, cancel);
		assertIdle();
	}

	/** Push "3" with CancelTrip open shows trip_completed there and keeps it until OK; the home returns to idle. */
	@Test
	public void reachedDestinationPushWhileCancelTripIsOpenWaitsForOkAndHomeReturnsToIdle() throws Exception {
		ShadowActivity.IntentForResult request = cancelTripOpened();
		ActivityController<CancelTrip> cancel = Robolectric.buildActivity(CancelTrip.class, request.intent).setup();
		serverStatus(Data.COMPLETED);
		push("push_type", "3", "alert", "You have reached the destination");
		AlertDialog done = shown(text(R.string.trip_completed));
		assertFalse(cancel.get().isFinishing());
		ok(done);
		assertTrue(cancel.get().isFinishing());
		homeTakesResultAndRestarts(request, cancel);
		assertIdle();
	}

	/** Push "5" shows customer_coming_out and arms end trip; push "3" ends the trip with trip_completed. */
	@Test
	public void comingOutArmsEndTripAfterFiveMinutesThenReachedDestinationCompletesTheTrip() throws Exception {
		inTrip();
		push("push_type", "5", "alert", "The customer is coming out");
		ok(shown(text(R.string.customer_coming_out)));
		view(R.id.btnEndTrip).performClick();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		view(R.id.btnEndTrip).performClick();
		shown(text(R.string.unload_msg)).dismiss();
		serverStatus(Data.COMPLETED);
		push("push_type", "3", "alert", "You have reached the destination");
		ok(shown(text(R.string.trip_completed)));
		assertIdle();
	}

	/** Push "6" logs the driver out to the login screen, which shows the push's message. */
	@Test
	public void logoutPushOpensLoginScreenShowingItsMessage() throws Exception {
		open("driver3", "pass3");
		push("push_type", "6", "alert", "You have been logged out by the dispatcher.");
		until(() -> main.get().isFinishing());
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		shown("You have been logged out by the dispatcher.");
	}
}
