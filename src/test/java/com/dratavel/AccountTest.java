/*
 * Drives the login and main screens through the account flows against Backend's data: correct and
 * wrong passwords, the forgot-password dialog, a session the server dropped, availability from the
 * drawer, and logout accepted or refused. The app answers on its own threads, so steps that wait
 * on the server are followed by until, and server state is changed only through onServer. Results
 * are read from started intents, dialogs, toasts, MyPreferences and the driver record that server
 * returns.
 */
package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Data;

/** Log in, forgot password, checkLoginStatus, availability, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendCase {

	static Data.Driver server(String id) {
		return Backend.data.driver(id);
	}

	/** Changes the server's state as the protocol asks: under Backend's lock. */
	static void onServer(Runnable change) {
		// Runs the change on the calling thread; the lock is released whether it returns or
		// throws.
		synchronized (Backend.class) {
			change.run();
		}
	}

	/**
	 * Only starts the login: the answer comes later, so callers wait with until for the next
	 * screen or dialog.
	 */
	static LoginActivity logIn(String user, String pass, boolean remember) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.usrnm)).setText(user);
		((EditText) login.findViewById(R.id.pswd)).setText(pass);
		((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(remember);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	static SlidingMain main(Intent intent) {
		// setup takes the screen to resumed and visible; intent may be null when a test opens the
		// main screen without the login's intent.
		return Robolectric.buildActivity(SlidingMain.class, intent).setup().get();
	}

	static void drawer(SlidingMain main, int position) {
		ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
		// The row view comes from the list's adapter, and position serves as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
	}

	@Test
	public void rightPasswordOpensHomeMapAndStoresDriverSessionAndUserName() throws Exception {
		LoginActivity login = logIn("driver3", "pass3", true);
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SlidingMain.class.getName(), next.getComponent().getClassName());
		MyPreferences prefs = new MyPreferences(app());
		assertEquals("3", prefs.getDRIVERID());
		// The stored session must be the one the server issued to driver 3.
		assertEquals(server("3").session, prefs.getDRIVERSESSION());
		assertTrue(prefs.getDRIVERSESSION().startsWith("sess-3-"));
		assertEquals("driver3", prefs.getUserName());
		HomeMapActivity home = (HomeMapActivity) main(next).getFragmentManager().findFragmentByTag("home");
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) home.getChildFragmentManager().findFragmentById(R.id.mapMain)).getMapAsync(m -> map[0] = m);
		// The array carries the map out of the callback; a non-empty marker list shows the home
		// map loaded after login.
		until(() -> map[0] != null && !map[0].getMarkers().isEmpty());
	}

	@Test
	public void wrongPasswordShowsServersMessageAndStaysOnLogin() throws Exception {
		LoginActivity login = logIn("driver3", "wrong", false);
		// The progress dialog shown during login is replaced by the server's message, so waiting
		// until the latest dialog is no longer a ProgressDialog waits for the answer.
		until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Invalid user name or password.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", new MyPreferences(app()).getDRIVERID());
	}

	@Test
	public void forgotPasswordChecksFieldAndShowsTryAgainForUnknownUserOnly() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The empty submit adds one toast, driver1's submit adds none, and the unknown user adds
		// the second, so the totals run toasts+1, toasts+1, toasts+2.
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.textView_forgot).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button_submit).performClick();
		assertEquals("Please enter correct user name.", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.editText1_forget)).setText("driver1");
		dialog.findViewById(R.id.button_submit).performClick();
		until(() -> !dialog.isShowing());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		login.findViewById(R.id.textView_forgot).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.editText1_forget)).setText("nobody");
		again.findViewById(R.id.button_submit).performClick();
		until(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals(login.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverThatDroppedTheSessionSendsMainScreenToLoginWhichShowsItsMessageOnce() throws Exception {
		login("driver3", "pass3");
		// With no session on the server, a call from the main screen finds the driver logged out
		// and the screen finishes.
		onServer(() -> server("3").session = null);
		SlidingMain main = main(null);
		until(main::isFinishing);
		Intent next = shadowOf(main).getNextStartedActivity();
		while (shadowOf(main).getNextStartedActivity() != null) // the map's own logged-out check may start it again
			;
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Started with that intent, login shows the logged-out message; a plain start afterwards
		// shows none, so the message is shown once.
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		assertEquals("You have been logged out. Please log in again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(LoginActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("", new MyPreferences(app()).getDRIVERID());
	}

	@Test
	public void homeSendsStoredStatusAndDrawerAvailableBusyChangeServerStatusAndCheckedItem() throws Exception {
		login("driver3", "pass3");
		// ISHIREME is stored as false while the server has available "1"; opening home must send
		// the stored value, turning the server to "0".
		new MyPreferences(app()).setISHIREME(false);
		onServer(() -> server("3").available = "1");
		SlidingMain main = main(null);
		until(() -> server("3").available.equals("0"));
		ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
		// Row 2 sets available "1" and ISHIREME true, row 3 sets "0" and false; the chosen row
		// stays checked.
		drawer(main, 2);
		until(() -> server("3").available.equals("1") && new MyPreferences(app()).getISHIREME());
		assertEquals(2, list.getCheckedItemPosition());
		drawer(main, 3);
		until(() -> server("3").available.equals("0") && !new MyPreferences(app()).getISHIREME());
		assertEquals(3, list.getCheckedItemPosition());
	}

	@Test
	public void backOnHomeAsksToCloseAndDrawerLogoutEndsSessionAndOpensLogin() throws Exception {
		login("driver3", "pass3");
		SlidingMain main = main(null);
		main.onBackPressed();
		AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.confirm_close_app), shadowOf(close).getMessage().toString());
		// The negative button keeps the app open so the drawer can still be used.
		click(close, DialogInterface.BUTTON_NEGATIVE);
		drawer(main, 5);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.logout_msg), shadowOf(confirm).getMessage().toString());
		// Confirming ends the server session, clears the stored driver id and replaces the main
		// screen with login.
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(main.isFinishing());
		assertNull(server("3").session);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", new MyPreferences(app()).getDRIVERID());
	}

	@Test
	public void logoutTheServerRefusesShowsErrorAndClosingFromBackFinishes() throws Exception {
		login("driver3", "pass3");
		SlidingMain main = main(null);
		// A session other than the app's makes the server refuse the logout, so the screen stays
		// and the driver id is kept.
		onServer(() -> server("3").session = "sess-elsewhere");
		drawer(main, 5);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		until(() -> main.getString(R.string.logout_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(main.isFinishing());
		assertEquals("3", new MyPreferences(app()).getDRIVERID());
		main.onBackPressed(); // the logout dialog left home: back first returns there
		main.onBackPressed();
		AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.confirm_close_app), shadowOf(close).getMessage().toString());
		click(close, DialogInterface.BUTTON_POSITIVE);
		until(main::isFinishing);
		// Closing from back finishes without starting login.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
