/*
 * Checks where the launcher splash sends the user and the login form's local empty-field check,
 * all under the plain Robolectric runner. The splash goes to LoginActivity when nothing is stored
 * and to SlidingMain once a driver id is saved in MyPreferences. Because the splash starts its
 * next screen from a timer after setup returns, next() polls the application's started-activity
 * queue instead of reading it once.
 */
package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.driver.bean.NavDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The splash and the login's empty-field check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Waits for the splash's timer to start the next screen. */
	static Intent next() throws InterruptedException {
		// 100 tries 50 ms apart give the timer about five seconds of real time before the test
		// fails.
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(50);
		}
		throw new AssertionError("no screen started");
	}

	@Test
	public void splashOpensLoginWhenNothingIsStored() throws Exception {
		Robolectric.setupActivity(TaxiSpalashActivity.class);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void splashOpensMainScreenWithSevenDrawerItemsForAStoredDriver() throws Exception {
		// A stored driver id is what switches the splash from the login screen to SlidingMain.
		new MyPreferences(RuntimeEnvironment.getApplication()).setDRIVERID("1");
		Robolectric.setupActivity(TaxiSpalashActivity.class);
		Intent intent = next();
		assertEquals(SlidingMain.class.getName(), intent.getComponent().getClassName());
		ActivityController<SlidingMain> home = Robolectric.buildActivity(SlidingMain.class, intent).setup();
		SlidingMain main = home.get();
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// Seven drawer entries, with Home at index 0 and Language at the last index, 6.
		assertEquals(7, drawer.getAdapter().getCount());
		assertEquals("Home", ((NavDrawerItem) drawer.getAdapter().getItem(0)).getTitle());
		assertEquals("Language", ((NavDrawerItem) drawer.getAdapter().getItem(6)).getTitle());
		home.close();
	}

	@Test
	public void loginWithEmptyUserNameShowsToastAndSendsNothing() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.pswd)).setText("secret");
		login.findViewById(R.id.login).performClick();
		// Drains posted work so that any toast or activity start from the click is already
		// recorded.
		ShadowLooper.idleMainLooper();
		assertEquals(login.getString(R.string.login_check), ShadowToast.getTextOfLatestToast());
		// No started activity and no dialog show the login request never left the device.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
