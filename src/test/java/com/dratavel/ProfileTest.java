/*
 * Tests My profile opened from the drawer: loading, editing and saving a field, changing the
 * password through the ChangePassword activity, and moving on to Options. A second test checks
 * ChangePassword's refusals on its own. drawer(), shown() and text() are shared helpers that
 * HistoryTest and LanguageTest also call. Saved edits are checked on the server side through
 * Backend.data.driver("2").
 */
package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** My profile from the drawer, its edits, the password change and the way to Options. */
@RunWith(BackendCase.Runner.class)
public class ProfileTest extends BackendCase {

	/** The main screen of the stored driver with drawer item position chosen. */
	static SlidingMain drawer(int position) {
		HomeMapActivity.inAcceptedRequest = false; // as in a fresh process: no earlier test's request panel
		// setupActivity runs the full lifecycle, so the drawer list exists before the click.
		SlidingMain main = Robolectric.setupActivity(SlidingMain.class);
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
		return main;
	}

	static Fragment shown(Activity a) {
		return a.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the old, new and confirm fields and presses submit. The outcome shows as a toast or as
	 * the activity finishing.
	 */
	static void submit(ChangePassword cp, String old, String pass, String conf) {
		((EditText) cp.findViewById(R.id.old_pass)).setText(old);
		((EditText) cp.findViewById(R.id.new_pass)).setText(pass);
		((EditText) cp.findViewById(R.id.conf_pass)).setText(conf);
		cp.findViewById(R.id.submit11).performClick();
	}

	@Test
	public void profileLoadsEditsSavesChangesPasswordAndOpensOptions() throws Exception {
		login("driver2", "pass2");
		SlidingMain main = drawer(1);
		assertTrue(shown(main) instanceof MyProfile);
		until(() -> text(main, R.id.first_name).equals("Bilal"));
		assertEquals("Ahmed", text(main, R.id.last_name));
		assertEquals("Bilal", new MyPreferences(app()).getFIRSTNAME());
		// Fields start disabled. The first Edit press enables them and the second one saves.
		assertFalse(main.findViewById(R.id.city).isEnabled());

		main.findViewById(R.id.btnEditProfile).performClick();
		((EditText) main.findViewById(R.id.city)).setText("Hyderabad");
		main.findViewById(R.id.btnEditProfile).performClick();
		// The save is confirmed by a toast, then the backend holds the new city, and the fields
		// lock again.
		until(() -> "Profile updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Hyderabad", Backend.data.driver("2").get("city"));
		until(() -> !main.findViewById(R.id.city).isEnabled());

		main.findViewById(R.id.btnChangePassword).performClick();
		// The password screen is started for a result. Robolectric only records the intent, so the
		// test builds ChangePassword from it.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ChangePassword cp = Robolectric.buildActivity(ChangePassword.class, intent).setup().get();
		submit(cp, "pass2", "secret9", "secret9");
		assertTrue(cp.isFinishing());
		// A valid change finishes the activity and puts the new password in the static
		// MyProfile.pass.
		assertEquals("secret9", MyProfile.pass);
		// The result is RESULT_CANCELED, yet back on the profile the new password still reaches
		// the server, and the city saved earlier is kept.
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		until(() -> "secret9".equals(Backend.data.driver("2").get("password")));
		assertEquals("Hyderabad", Backend.data.driver("2").get("city"));
		assertNotNull(login("driver2", "secret9"));

		main.findViewById(R.id.btnOptions).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(main) instanceof Options);
	}

	@Test
	public void changePasswordRefusesEmptyWrongOldAndMismatchedPasswords() {
		// The stored password and MyProfile.pass both start as pass1, the value the old-password
		// field must match.
		new MyPreferences(app()).setPassword("pass1");
		MyProfile.pass = "pass1";
		ChangePassword cp = Robolectric.setupActivity(ChangePassword.class);
		// The refusals are checked in turn: an empty new password, a wrong old one, then a
		// mismatched confirmation. None of them finishes the activity or changes MyProfile.pass.
		submit(cp, "pass1", "", "secret9");
		assertEquals("Sorry, Fill Password", ShadowToast.getTextOfLatestToast());
		submit(cp, "pass2", "secret9", "secret9");
		assertEquals("Sorry, Wrong Password", ShadowToast.getTextOfLatestToast());
		submit(cp, "pass1", "secret9", "secret8");
		assertEquals("Sorry, Password Dosn't Match", ShadowToast.getTextOfLatestToast());
		assertFalse(cp.isFinishing());
		assertEquals("pass1", MyProfile.pass);
	}
}
