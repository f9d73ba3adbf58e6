/*
 * Covers the chat screen and the online-drivers list against Backend's data: a customer chat
 * during an accepted trip, the dispatcher chat refreshed by push type "2", pushes from other
 * senders shown as dialogs, the online list with and without drivers, and two races in message
 * fetching. Pushes go through BackendCase.push, and server chats are read and added under
 * Backend.class. rows turns the chat list into text, so one equals checks order, direction and
 * duplicates.
 */
package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoVan.GcmMessageHandler;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Data;

/** Chat (customer, dispatcher, pushes "2") and online drivers. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends BackendCase {

	/**
	 * String.valueOf turns a dialog without a message into "null" instead of throwing, so until
	 * can poll it.
	 */
	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The chat's rows: "< text" for incoming (Receiver_Row_View), "> text" for own (Sender_Row_View). */
	static String rows(MyChat chat) {
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
			// Incoming rows are laid out to the left; any other horizontal gravity counts as an
			// own message.
			s.append((row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? "< " : "> ")
					.append(((TextView) row.findViewById(R.id.tv_sender)).getText()).append('\n');
		}
		return s.toString();
	}

	static boolean menuItemShown(Activity screen, int item) {
		// Lets the screen build its options menu into a fresh RoboMenu, so visibility reflects the
		// screen's current state, such as an accepted trip.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu.findItem(item).isVisible();
	}

	static String heading(MyChat chat) {
		return ((TextView) chat.findViewById(R.id.chatIdentity)).getText().toString();
	}

	static void send(MyChat chat, String text) {
		((EditText) chat.findViewById(R.id.textmsg)).setText(text);
		chat.findViewById(R.id.send).performClick();
	}

	/** The dispatcher chat as the home screen opens it, once its one message is listed. */
	static MyChat dispatcherChat() throws Exception {
		MyChat chat = Robolectric.buildActivity(MyChat.class, new Intent(app(), MyChat.class)
				.putExtra("receiver_id", "0").putExtra("receiver_type", "1").putExtra("trip_id", "")).setup().get();
		// An exact equals, so an extra or doubled row keeps waiting until the 20 s limit fails.
		until(() -> rows(chat).equals("< High demand around Saddar today.\n"));
		return chat;
	}

	@Test
	public void customerChatDuringAppTripListsSendsAndSkipsEmptyMessages() throws Exception {
		login("driver1", "pass1");
		// An accepted trip 501 with order status "1" makes home enter its accepted-request state,
		// which shows the customer chat item.
		synchronized (Backend.class) {
			Backend.data.trip("501").status = Data.ACCEPTED;
		}
		new MyPreferences(app()).setOrderStatus("1");
		SlidingMain main = Robolectric.buildActivity(SlidingMain.class).setup().get();
		until(() -> HomeMapActivity.inAcceptedRequest);
		assertTrue(menuItemShown(main, R.id.home_chat_driver));
		shadowOf(main).clickMenuItem(R.id.home_chat_driver);
		MyChat chat = Robolectric.buildActivity(MyChat.class, started(MyChat.class)).setup().get();
		assertEquals("CUSTOMER", heading(chat));
		until(() -> rows(chat).equals("< I am at the main gate.\n"));
		// A text of spaces only is sent first; the rows, the missing toast and the server count
		// show it was dropped.
		send(chat, "   ");
		send(chat, "Coming in 2 minutes");
		until(() -> rows(chat).equals("< I am at the main gate.\n> Coming in 2 minutes\n"));
		assertNull(ShadowToast.getLatestToast());
		synchronized (Backend.class) {
			// Four chats in all, with the new one at index 3, means the blank send added nothing;
			// receiver type 3 is the trip's customer 101 on trip 9001.
			assertEquals(4, Backend.data.chats.size());
			Data.Chat sent = Backend.data.chats.get(3);
			assertEquals("101 3 9001 Coming in 2 minutes",
					sent.receiver_id + " " + sent.receiver_type + " " + sent.trip_id + " " + sent.message);
		}
	}

	@Test
	public void dispatcherChatRefreshesOnItsPushAndShowsOtherSendersMessages() throws Exception {
		login("driver1", "pass1");
		SlidingMain main = Robolectric.buildActivity(SlidingMain.class).setup().get();
		assertFalse(menuItemShown(main, R.id.home_chat_driver));
		shadowOf(main).clickMenuItem(R.id.action_dispatcher_chat);
		MyChat chat = Robolectric.buildActivity(MyChat.class, started(MyChat.class)).setup().get();
		assertEquals("DISPATCHER", heading(chat));
		until(() -> rows(chat).equals("< High demand around Saddar today.\n"));
		synchronized (Backend.class) {
			// The message is added on the server before its push, so the refetch the push triggers
			// can list it.
			Data.Chat c = new Data.Chat();
			c.sender_id = "0";
			c.sender_type = "1";
			c.receiver_id = "1";
			c.receiver_type = "2";
			c.message = "Go to Tariq Road.";
			c.message_date = Data.now();
			Backend.data.chats.add(c);
		}
		push("alert", "New message", "push_type", "2", "sender_id", "0", "sender_type", "1", "trip_id", "",
				"message", "Go to Tariq Road.");
		until(() -> rows(chat).endsWith("< Go to Tariq Road.\n"));
		// A customer push (type 3, trip 9001) is not for the open dispatcher chat, so it shows as
		// a dialog with the bare message.
		push("alert", "New message", "push_type", "2", "sender_id", "101", "sender_type", "3", "trip_id", "9001",
				"message", "Where are you?");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Where are you?", message(ShadowAlertDialog.getLatestAlertDialog()));
		push("alert", "New message", "push_type", "2", "sender_id", "3", "sender_type", "2", "trip_id", "",
				"message", "Tea at Clifton?");
		// contains waits past the earlier customer dialog; a driver push (type 2) shows the
		// sender's name above the message.
		until(() -> message(ShadowAlertDialog.getLatestAlertDialog()).contains("Tea"));
		assertEquals("From: Kamran Shah\n\nTea at Clifton?", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void onlineDriversMenuListsDriversAndOpensChatWithOne() throws Exception {
		login("driver1", "pass1");
		SlidingMain main = Robolectric.buildActivity(SlidingMain.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_online_drivers);
		OnlineDrivers online = Robolectric.buildActivity(OnlineDrivers.class, started(OnlineDrivers.class)).setup().get();
		ListView list = (ListView) online.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		// Only driver 3 is online and the list shows drivers by name; the chat opened from it
		// shows that name upper-cased as its heading.
		assertEquals("Kamran Shah", list.getAdapter().getItem(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MyChat chat = Robolectric.buildActivity(MyChat.class, started(MyChat.class)).setup().get();
		until(() -> heading(chat).equals("KAMRAN SHAH"));
		until(() -> rows(chat).equals("< Salaam, are you near Clifton?\n"));
	}

	@Test
	public void onlineDriversMenuWithNoneOnlineSaysSo() throws Exception {
		login("driver1", "pass1");
		synchronized (Backend.class) {
			Backend.data.driver("3").session = null;
		}
		SlidingMain main = Robolectric.buildActivity(SlidingMain.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_online_drivers);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.no_online_drivers_text) + " !!!!",
				message(ShadowAlertDialog.getLatestAlertDialog()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pollAnsweredWhileASentMessageWaitsToBeShownListsItOnce() throws Exception {
		login("driver1", "pass1");
		MyChat chat = dispatcherChat();
		// Holding the lock through the click and the idle runs every main-thread step of the send
		// before the server can answer it.
		synchronized (Backend.class) { // the send's answer waits until the screen has done with the click
			send(chat, "On my way");
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Sleeps until a task appears on the main looper, the send's queued answer, for at most
		// 400 × 50 ms.
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(50); // the send's answer is posted to the main thread
		// A poll runs while that answer is still queued: get blocks until its fetch ends, then the
		// rows must list the own message exactly once.
		chat.new GetMessages().execute().get();
		until(() -> rows(chat).endsWith("> On my way\n"));
		assertEquals("< High demand around Saddar today.\n> On my way\n", rows(chat));
	}

	@Test
	public void chatOpensWithOneFetchStartedFromTheMainThread() throws Exception {
		login("driver1", "pass1");
		List<Thread> fetches = new CopyOnWriteArrayList<Thread>();
		// Records the thread that calls execute for each AsyncTask, then runs the task on the
		// usual pool.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			fetches.add(Thread.currentThread());
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		});
		dispatcherChat();
		// Exactly one fetch, started from the test's main thread, while the chat opened.
		assertEquals(Collections.singletonList(Thread.currentThread()), fetches);
	}
}
