/*
 * Exercises the home map screen built by HomeCase: the driver's marker and camera, the GPS service
 * and the poll timer, a request arriving by poll or push with its reject and accept paths, the
 * trip menu, and the crash handler's restart alarm. Tests open a driver through HomeCase.open,
 * which seeds the last known location and runs the GPS service. They then wait with until for
 * server-side or on-screen state. Map checks go through HomeCase.map() and the marker helpers
 * here, which compare positions within 1e-5 degrees. One test calls ParseInfo directly to check
 * that a blank rating keeps the drivers listed before it.
 */
package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norbevik.ParseInfo;
import com.welnoVan.AudioPlayerSvc;
import com.welnoVan.GcmMessageHandler;
import com.welnoVan.MyGPSService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Data;

/** Home map, a request (poll and push; accept, reject), trip menu, crash restart. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest extends HomeCase {

	/**
	 * The pickup location of request 501. It is checked on the pickup panel and again in the
	 * dialog shown after accepting.
	 */
	static final String PICKUP = "Zainab Market, Saddar, Karachi";

	/**
	 * Tolerance of 1e-5 degrees, roughly a metre, on each coordinate.
	 */
	static void assertAt(double lat, double lng, LatLng at) {
		assertEquals(lat, at.latitude, 1e-5);
		assertEquals(lng, at.longitude, 1e-5);
	}

	/**
	 * Returns the first marker among those map() reports whose title matches, or null. The title
	 * must be non-null because equals is called on it.
	 */
	Marker marker(String title) {
		for (Marker m : map().getMarkers())
			if (title.equals(m.getTitle()))
				return m;
		return null;
	}

	/**
	 * True if any marker lies within 1e-5 of both coordinates, whatever its title.
	 */
	boolean markerAt(double lat, double lng) {
		for (Marker m : map().getMarkers())
			if (Math.abs(m.getPosition().latitude - lat) < 1e-5 && Math.abs(m.getPosition().longitude - lng) < 1e-5)
				return true;
		return false;
	}

	@Test
	public void mapShowsDriverSendsFixesMovesCameraAndShowsOtherDrivers() throws Exception {
		// driver1 is logged in first. The later marker check expects driver1 at 24.8607, 67.0104
		// on driver3's map.
		login("driver1", "pass1");
		open("driver3", "pass3", 24.85, 67.02);
		assertAt(24.85, 67.02, marker("You are here!").getPosition());
		// The map opens centred on the driver's marker at zoom 15.
		assertEquals(15, map().getCameraPosition().zoom, 0);
		// The new GPS location must reach the server as driver 3's position. The wait reads it
		// under the Backend lock through server().
		shadowOf(locations()).simulateLocation(fix(24.87, 67.05));
		until(() -> server(() -> Backend.data.driver("3").latitude == 24.87 && Backend.data.driver("3").longitude == 67.05));
		until(() -> marker("Imran Qureshi") != null);
		assertAt(24.8607, 67.0104, marker("Imran Qureshi").getPosition());
		GoogleMap map = map();
		// Moving the camera away first proves that the current-location button recentres on the
		// latest location, 24.87/67.05, and not on the opening one.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 10));
		v(R.id.currentLocation).performClick();
		assertAt(24.87, 67.05, map.getCameraPosition().target);
		// The zoom buttons step one level from the zoom of 10 set above: first to 11, then back to
		// 10.
		v(R.id.imgZoonInMap).performClick();
		assertEquals(11, map.getCameraPosition().zoom, 0);
		v(R.id.imgZoonOutMap).performClick();
		assertEquals(10, map.getCameraPosition().zoom, 0);
	}

	/**
	 * Counts live java.util.Timer threads, which the JDK names "Timer-" plus a number by default.
	 */
	static int timerThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && t.isAlive())
				n++;
		return n;
	}

	@Test
	public void resumingTheIdleHomeAgainKeepsOnePollTimer() throws Exception {
		open("driver3", "pass3", 24.85, 67.02);
		// The baseline is taken after the first resume. After three more pause/resume cycles the
		// count must settle back to it, so repeated resumes do not pile up poll timers.
		int timers = timerThreads();
		for (int i = 0; i < 3; i++)
			main.pause().resume();
		until(() -> timerThreads() == timers);
	}

	/** The GPS service asks to be kept (sticky) on every start, keeps one listener, and removes it when it ends. */
	@Test
	public void gpsServiceStartedAgainStaysStickyWithOneListenerRemovedOnDestroy() {
		// Calls onStartCommand directly with start ids 1 to 3, as repeated startService calls
		// would.
		ServiceController<MyGPSService> gps = Robolectric.buildService(MyGPSService.class).create();
		for (int start = 1; start <= 3; start++)
			assertEquals(Service.START_STICKY, gps.get().onStartCommand(new Intent(), 0, start));
		// However many starts there are, exactly one GPS listener, the static locListener, is
		// registered.
		assertEquals(Collections.singletonList(MyGPSService.locListener),
				shadowOf(locations()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
		gps.destroy();
		// After destroy, no listener is left on any provider.
		assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
	}

	/** A blank rating in the online drivers' answer crashes nothing; the drivers before it stay. */
	@Test
	public void blankRatingInOnlineDriversKeepsTheDriversBefore() {
		String rated = "{\"name\":\"Imran Qureshi\",\"driver_id\":\"1\",\"rating\":\"4.5\",\"latitude\":\"24.86\",\"longitude\":\"67.01\"}";
		// The second copy has its rating blanked by replace, since "4.5" occurs only in the
		// rating.
		String drivers = "{\"drivers\":[" + rated + "," + rated.replace("4.5", "") + "]}";
		// Parsing stops at the blank rating without throwing and keeps the one driver before it.
		assertEquals(1, new ParseInfo().getDriversList(drivers).size());
	}

	/** Waits for the pickup panel with distance, time and route, and checks it and the ringer. */
	void requestShown() throws Exception {
		// The panel, the route polyline and the travel time can each show up later than the
		// others, so the wait covers all three before the fields are read.
		until(() -> shown(R.id.layoutForPickupDetails) && !map().getPolylines().isEmpty()
				&& text(v(R.id.txtTimeOrder)).equals("4 mins"));
		assertEquals(PICKUP, text(v(R.id.txtPickupLocOrder)));
		assertEquals("12", text(v(R.id.txtSuccessValOrder)));
		assertEquals("1", text(v(R.id.txtFailureValOrder)));
		assertEquals("1.97 Kms", text(v(R.id.txtDistanceOrder)));
		java.util.List<LatLng> route = map().getPolylines().get(0).getPoints();
		// The route ends at the pickup point, the same point used later for the accepted trip's
		// marker and for navigation.
		assertAt(24.8553, 67.029, route.get(route.size() - 1));
		assertEquals("fore", startedService(AudioPlayerSvc.class).getStringExtra("status"));
	}

	@Test
	public void pollBringsRequestAndRejectTellsServerAndGoesIdle() throws Exception {
		open("driver1", "pass1", 24.8607, 67.0104);
		requestShown();
		// Rejecting marks the trip MISSED on the server, resets the stored order status to "0" and
		// hides both panels.
		v(R.id.btnRejectOrder).performClick();
		until(() -> status() == Data.MISSED);
		assertEquals("0", prefs().getOrderStatus());
		assertTrue(!shown(R.id.layoutForPickupDetails) && !shown(R.id.LayoutDriverArrived));
	}

	@Test
	public void pushBringsRequestAndAcceptEntersTrip() throws Exception {
		Constant.doUpdate = false; // no 10 s poll: only the push can bring the request
		open("driver1", "pass1", 24.8607, 67.0104);
		// Push type "0" with push_id 501 announces the same request the poll would bring.
		push("push_type", "0", "push_id", "501", "alert", "New request");
		requestShown();
		v(R.id.btnAcceptOrder).performClick();
		until(() -> status() == Data.ACCEPTED && shown(R.id.LayoutDriverArrived));
		// Accepting stores order status "1". It then draws the route, with markers at the pickup
		// and at the driver's position, and shows the order dialog.
		assertEquals("1", prefs().getOrderStatus());
		assertTrue(!map().getPolylines().isEmpty() && markerAt(24.8553, 67.029) && markerAt(24.8607, 67.0104));
		assertTrue(dialog().isShowing());
		assertEquals(PICKUP, text(dialog().findViewById(R.id.txtPickLocValue)));
	}

	@Test
	public void menuShowsOrderCallsCustomerAndNavigates() throws Exception {
		accepted();
		// accepted() leaves the order dialog open. Dismissing it lets the dialog opened by the
		// menu be the latest.
		dialog().dismiss();
		Activity screen = main.get();
		shadowOf(screen).clickMenuItem(R.id.home_info_order);
		assertTrue(dialog().isShowing());
		assertEquals("Dolmen Mall, Clifton, Karachi", text(dialog().findViewById(R.id.txtDropLocValue)));
		// Calling the customer starts an ACTION_DIAL intent, not a direct call.
		shadowOf(screen).clickMenuItem(R.id.home_call_customer);
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:03451230101", call.getDataString());
		// Navigation hands over to the maps app, with the coordinates written to four decimals
		// (67.0290).
		v(R.id.navigateButton).performClick();
		Intent nav = shadowOf(screen).getNextStartedActivity();
		assertEquals("google.navigation:q=24.8553,67.0290", nav.getDataString());
		assertEquals("com.google.android.apps.maps", nav.getPackage());
	}

	@Test
	public void crashSchedulesRestartOfMainScreen() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The app installs its DefaultExceptionHandler as the default handler, with the
		// application as its context.
		assertSame(app(), ((DefaultExceptionHandler) handler).context);
		open("driver3", "pass3", 24.85, 67.02);
		try {
			v(R.id.forcecrash).performClick();
			fail();
		} catch (RuntimeException e) {
			// The forced crash comes out of performClick as a RuntimeException. Passing it to the
			// handler by hand stands in for the thread dying with it.
			handler.uncaughtException(Thread.currentThread(), e);
		}
		// The handler schedules an RTC alarm whose PendingIntent reopens SlidingMain.
		ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(SlidingMain.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
