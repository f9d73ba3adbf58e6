/*
 * Opens the app info screen from the drawer as driver2 and checks its version line, that the about
 * dialog opens and closes on its cancel button, and that the feedback link starts a send intent
 * with a fixed address and a Feedback subject.
 */
package com.dratavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** App info from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest extends BackendCase {

	@Test
	public void appInfoShowsVersionAboutDialogAndStartsFeedbackMail() {
		login("driver2", "pass2");
		Activity main = ProfileTest.drawer(4);
		assertTrue(ProfileTest.shown(main) instanceof AppInfo);
		assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.textRegTitle)).getText().toString());

		main.findViewById(R.id.textView_about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// isShowing is checked on both sides of the click, so the cancel button must dismiss the
		// dialog rather than leave it up.
		about.findViewById(R.id.button1_cancel).performClick();
		assertFalse(about.isShowing());

		main.findViewById(R.id.textView_fb).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
