/*
 * Checks that choosing Urdu in the drawer's Language screen is stored in MyPreferences, recreates
 * the main screen in that language at once, and survives a new process that starts with the device
 * in English. drawerItem reads a drawer item's title from the slider list's adapter.
 */
package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.driver.bean.NavDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Choosing the app's language from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends BackendCase {

	static String drawerItem(Activity main, int position) {
		return ((NavDrawerItem) ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter().getItem(position)).getTitle();
	}

	@Test
	public void urduChosenIsStoredAndShownAtOnceAndAfterRestart() throws Exception {
		login("driver2", "pass2");
		// Drawer position 6 is the Language screen.
		Activity main = ProfileTest.drawer(6);
		assertTrue(ProfileTest.shown(main) instanceof Language);
		ListView list = (ListView) main.findViewById(R.id.listLanguages);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("English", list.getAdapter().getItem(0));
		assertEquals("اردو", list.getAdapter().getItem(1));
		// Clicking position 1 picks the second entry. Afterwards the resumed activity is a
		// different SlidingMain, so the choice recreates the main screen.
		list.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("ur", new MyPreferences(app()).getDefaultLanguage());
		Activity now = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
		assertTrue(now instanceof SlidingMain && now != main);
		assertEquals("زبان", drawerItem(now, 6));

		RuntimeEnvironment.setQualifiers("en"); // a new process starts in the device's language
		// This confirms the resources really are English before the restart, so the Urdu title
		// that follows can only come from the stored choice.
		assertEquals("Language", app().getResources().getStringArray(R.array.nav_drawer_items)[6]);
		((MyApplication) app()).onCreate();
		Robolectric.setupActivity(TaxiSpalashActivity.class);
		SlidingMain again = Robolectric.buildActivity(SlidingMain.class, StartTest.next()).setup().get();
		assertEquals("زبان", drawerItem(again, 6));
	}
}
