/*
 * Tests voice messages and the friend-driver list under Robolectric, against the in-memory backend
 * whose state, Backend.data, is read while holding the Backend class lock. The nested Recorder
 * replaces the device recorder for every test in the class. Its two static flags, cleared before
 * each test, make it fail to start or to stop, so the tests can follow the app's failure paths.
 * The bytes it writes on stop are what the upload test finds stored on the backend. players
 * collects every MediaPlayer the app creates, so a test can find the one playing a file.
 * recordForDispatcher and sendReply split a send into recording and confirming, so a test can
 * break something in between, such as stopping the backend.
 */
package com.dratavel;

import static com.dratavel.ChatTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;
import backend.Data;

/** Voice messages (list, play, record and send, push "22") and friend drivers. */
@RunWith(BackendCase.Runner.class)
@Config(shadows = VoiceTest.Recorder.class)
public class VoiceTest extends BackendCase {

	/**
	 * The device's recorder: makes the output file when prepared and writes what it recorded to it when stopped.
	 * As a device's, it fails to start when the microphone is taken, and fails to stop when it has not
	 * recorded or no sound came in.
	 */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * Static so a test can set them without a handle on the recorder the app creates. driver1
		 * clears both before each test.
		 */
		static boolean micTaken, noSound;

		@Implementation
		protected void prepare() {
			super.prepare();
			try {
				// The output file exists, empty, from prepare on, even when stop later fails.
				new File(getOutputPath()).createNewFile();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Implementation
		protected void start() {
			if (micTaken)
				throw new IllegalStateException("start failed.");
			super.start();
		}

		@Implementation
		protected void stop() {
			// Throwing here leaves the file as prepare made it, with nothing in it.
			if (noSound || getState() != STATE_RECORDING)
				throw new RuntimeException("stop failed.");
			super.stop();
			try {
				// These bytes are what the dispatcher-upload test expects the backend to store.
				Files.write(new File(getOutputPath()).toPath(), "recorded voice".getBytes());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Filled by the create listener set in driver1 with every player created during the test, so
	 * the play check can search them by data source.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void driver1() {
		login("driver1", "pass1");
		Recorder.micTaken = Recorder.noSound = false;
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
	}

	static String row(ListView list, int i, int field) {
		// getView with no view to reuse builds a fresh row from the adapter's current data, so it
		// reflects clicks made since the list was drawn.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(field)).getText().toString();
	}

	/** Each row as "name x" (friend) or "name -". */
	static String friendRows(ListView list) {
		// Each name is followed by " x " or " - ", so the result ends in a space, as the expected
		// strings do.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.drvNameFD)).getText())
					.append(((CheckBox) row.findViewById(R.id.chkFriendFD)).isChecked() ? " x " : " - ");
		}
		return s.toString();
	}

	/** Opens the recordings and records for the dispatcher: the record button pressed to start, then to stop. */
	static AlertDialog recordForDispatcher() throws Exception {
		AudioRecordings recordings = Robolectric.setupActivity(AudioRecordings.class);
		// Waits for the list's first load before recording.
		until(() -> recordings.getListView().getAdapter() != null);
		recordings.findViewById(R.id.btnStartStopRecRA).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dispatcher choice comes first. The two presses on the record button then start and
		// stop the recorder, so Recorder.start or Recorder.stop throws here when its flag is set.
		dialog.findViewById(R.id.radRecAdminRA).performClick();
		dialog.findViewById(R.id.btnRecordRA).performClick();
		dialog.findViewById(R.id.btnRecordRA).performClick();
		return dialog;
	}

	/** Presses the recording dialog's OK and returns the answer shown. */
	static String sendReply(AlertDialog dialog) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The answer appears in a new dialog, so waiting for a different latest dialog waits for
		// the answer.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		return message(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newRecordingPushShowsDialogOpensRecordingsAndPlaysDownloadedFile() throws Exception {
		// Holds the Backend lock, as every access to Backend.data in these tests does.
		synchronized (Backend.class) {
			Backend.data.trips.remove(Backend.data.trip("501"));
		}
		Robolectric.setupActivity(SlidingMain.class);
		// Built once and pushed twice. The second push raises the counter to 2 in the title of the
		// dialog already shown.
		String[] recording = {"alert", "New voice message", "push_type", "22", "sender_id", "3", "file", "kamran_hello.3gp",
				"location", "Clifton Block 5, Karachi, Pakistan", "time", Data.now(), "sent_to", "2", "lat", "24.816",
				"lng", "67.033"};
		push(recording);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message starts with the pushed location and ends with the sender id and "(Group)".
		// The second assertion prints the whole message when it fails.
		assertTrue(message(dialog).startsWith("Clifton Block 5, Karachi, Pakistan\n\n"));
		assertTrue(message(dialog), message(dialog).endsWith("\n\nFrom 3: (Group)"));
		TextView count = (TextView) shadowOf(dialog).getCustomTitleView().findViewById(R.id.txtMsgCountNR);
		assertEquals("1", count.getText().toString());
		push(recording);
		until(() -> count.getText().toString().equals("2"));
		count.performClick();
		// The activity is built from the intent that the counter's click started, so it sees what
		// the app passed.
		AudioRecordings recordings = Robolectric.buildActivity(AudioRecordings.class, started(AudioRecordings.class))
				.setup().get();
		ListView list = recordings.getListView();
		// The two rows are the recordings already in the backend. The pushes add none there, since
		// the backend still holds only two (see the failure tests), and Api.recordings lists them
		// newest first.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Kamran Shah", row(list, 0, R.id.drvNameRA));
		assertEquals("Clifton Block 5, Karachi, Pakistan", row(list, 0, R.id.locationRA));
		assertEquals("Dispatcher", row(list, 1, R.id.drvNameRA));
		// The file to play is the download into the cache under TaxiAppAudios, named by the pushed
		// file name.
		File file = new File(recordings.getCacheDir(), "TaxiAppAudios/kamran_hello.3gp");
		DataSource source = DataSource.toDataSource(file.getAbsolutePath());
		// Registers a 3000 ms clip with no preparation delay for that path, so the shadow player
		// can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnPlayRA).performClick();
		// Looks for any collected player that has this data source and is in the STARTED state.
		until(() -> players.stream().anyMatch(p -> source.equals(shadowOf(p).getDataSource())
				&& shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED));
		// The cached file holds the bytes the backend served for kamran_hello.3gp, so the player
		// was given the downloaded copy.
		assertEquals("stand-in audio kamran_hello.3gp", new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void recordingSentToDispatcherIsUploadedAndListed() throws Exception {
		AudioRecordings recordings = Robolectric.setupActivity(AudioRecordings.class);
		ListView list = recordings.getListView();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		recordings.findViewById(R.id.btnStartStopRecRA).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Before anything is recorded, OK is disabled, and so are the customer and group choices.
		assertFalse(ok.isEnabled());
		assertFalse(dialog.findViewById(R.id.radRecCustomerRA).isEnabled());
		assertFalse(dialog.findViewById(R.id.radRecGroupRA).isEnabled());
		dialog.findViewById(R.id.radRecAdminRA).performClick();
		dialog.findViewById(R.id.btnRecordRA).performClick();
		dialog.findViewById(R.id.btnRecordRA).performClick();
		// A finished recording enables OK.
		assertTrue(ok.isEnabled());
		ok.performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		// Sending to the dispatcher has the single receiver "0" in Api.sendAudio.
		assertEquals("Audio message sent to 1 receiver.", message(reply));
		synchronized (Backend.class) {
			// Index 2 is the new entry, after the two already stored: sender "1", receiver "0" and
			// sent_to "0".
			Data.Recording sent = Backend.data.recordings.get(2);
			assertEquals("1 0 0", sent.sender_id + " " + sent.receiver_id + " " + sent.sent_to);
			// The stored file holds the bytes Recorder.stop wrote, under recordings/ and the name
			// the backend chose.
			assertEquals("recorded voice", new String(Backend.data.files.get("recordings/" + sent.file)));
		}
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Closing the answer reloads the list, and the new recording is the newest, so it comes
		// first.
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals("Dispatcher", row(list, 0, R.id.drvNameRA));
	}

	@Test
	public void friendDriversListsAllWithFriendsCheckedAndDoneSaves() throws Exception {
		AudioRecordings recordings = Robolectric.setupActivity(AudioRecordings.class);
		// The edit menu item starts FriendDrivers, which the test then builds from that started
		// intent.
		shadowOf(recordings).clickMenuItem(R.id.edit_friends);
		FriendDrivers friends = Robolectric.buildActivity(FriendDrivers.class, started(FriendDrivers.class)).setup().get();
		ListView list = friends.getListView();
		until(() -> list.getAdapter() != null);
		// At first only Kamran Shah is a friend.
		assertEquals("Bilal Ahmed - Kamran Shah x Naveed Akhtar - ", friendRows(list));
		// Clicking a row toggles its check: Naveed then Kamran leaves Naveed as the only friend.
		// These rows are freshly built, so the check at 385 passes only if a click changes the
		// adapter's data.
		list.getAdapter().getView(2, null, list).performClick();
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("Bilal Ahmed - Kamran Shah - Naveed Akhtar x ", friendRows(list));
		shadowOf(friends).clickMenuItem(R.id.done_friends);
		until(() -> friends.getString(R.string.friends_list_updated_msg).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (Backend.class) {
			// The saved list holds Naveed's id alone, so Naveed is driver 4.
			assertEquals("[4]", Backend.data.driver("1").friends.toString());
		}
		// With everything saved, back finishes at once without asking.
		friends.onBackPressed();
		assertTrue(friends.isFinishing());
	}

	@Test
	public void friendDriversBackWithUnsavedChangesAsksAndSaves() throws Exception {
		FriendDrivers friends = Robolectric.setupActivity(FriendDrivers.class);
		ListView list = friends.getListView();
		until(() -> list.getAdapter() != null);
		// Checks Bilal Ahmed and leaves the change unsaved.
		list.getAdapter().getView(0, null, list).performClick();
		friends.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(friends.getString(R.string.save_changes_msg), message(ask));
		// The question keeps the activity open until it is answered.
		assertFalse(friends.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(friends::isFinishing);
		synchronized (Backend.class) {
			// Kamran (3) is kept and Bilal (2) is added after him. Api.updateFriends stores ids in
			// the order sent and skips unknown ids, repeated ids and the driver's own id.
			assertEquals("[3, 2]", Backend.data.driver("1").friends.toString());
		}
	}

	@Test
	public void recordingStoppedBeforeAnySoundIsNotSent() throws Exception {
		// stop will throw, so the recording has no content.
		Recorder.noSound = true;
		AlertDialog dialog = recordForDispatcher();
		// Nothing reaches the backend, which still holds its two recordings.
		assertEquals(app().getString(R.string.sending_failed_try_again), sendReply(dialog));
		synchronized (Backend.class) {
			assertEquals(2, Backend.data.recordings.size());
		}
	}

	@Test
	public void recordingWithTheMicrophoneTakenSaysSoAndSendsNothing() throws Exception {
		// start throws, so the app shows a try-again toast at once and later has nothing to send.
		Recorder.micTaken = true;
		AlertDialog dialog = recordForDispatcher();
		assertEquals(app().getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
		assertEquals(app().getString(R.string.sending_failed_try_again), sendReply(dialog));
		synchronized (Backend.class) {
			assertEquals(2, Backend.data.recordings.size());
		}
	}

	@Test
	public void recordingThatCannotBeUploadedSaysSo() throws Exception {
		AlertDialog dialog = recordForDispatcher();
		// Stopping the backend between recording and confirming makes the upload fail. The app
		// reports this with the same text as a failed recording.
		Backend.stop();
		assertEquals(app().getString(R.string.sending_failed_try_again), sendReply(dialog));
	}
}
