package com.dratavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.welnoVan.MyGPSService;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Data;

/** The home screen (SlidingMain hosting HomeMapActivity) for a logged-in driver, and the ways into a trip. */
public abstract class HomeCase extends BackendCase {

	ActivityController<SlidingMain> main;

	@Before
	public void freshStatics() {
		LoginActivity.lat_long_check_for_first_class = false; // as once the login screen has closed
	}

	@After
	public void closeHome() {
		Constant.doUpdate = true;
		HomeMapActivity.updatePosition = true;
		if (main != null)
			main.pause().stop().destroy();
		main = null;
	}

	static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	static LocationManager locations() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	HomeMapActivity open(String user, String pass, double lat, double lng) {
		login(user, pass);
		return show(lat, lng);
	}

	/** Puts the device at lat/lng, opens the main screen and runs the GPS service it starts. */
	HomeMapActivity show(double lat, double lng) {
		closeHome();
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng));
		main = Robolectric.buildActivity(SlidingMain.class).setup();
		ShadowLooper.idleMainLooper();
		Robolectric.buildService(MyGPSService.class, startedService(MyGPSService.class)).create().startCommand(0, 1);
		return home();
	}

	HomeMapActivity home() {
		return (HomeMapActivity) main.get().getFragmentManager().findFragmentByTag("home");
	}

	View v(int id) {
		return home().getView().findViewById(id);
	}

	boolean shown(int id) {
		return v(id).getVisibility() == View.VISIBLE;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	GoogleMap map() {
		final GoogleMap[] map = { null };
		((MapFragment) home().getChildFragmentManager().findFragmentById(R.id.mapMain)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap m) {
				map[0] = m;
			}
		});
		ShadowLooper.idleMainLooper();
		return map[0];
	}

	/** The last start of the given service, or null. */
	static Intent startedService(Class<?> service) {
		Intent last = null;
		for (Intent i : shadowOf((Application) app()).getAllStartedServices())
			if (i.getComponent().getClassName().equals(service.getName()))
				last = i;
		return last;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the alert dialog on screen, or "". */
	static String message() {
		Dialog d = dialog();
		CharSequence m = d instanceof AlertDialog && d.isShowing() ? shadowOf((AlertDialog) d).getMessage() : null;
		return m == null ? "" : m.toString();
	}

	/** A progress dialog is on screen (the app waits on the server). */
	static boolean busy() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	static void press(int button) {
		((AlertDialog) dialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static Data.Trip trip() {
		return Backend.data.trip("501");
	}

	/** Reads the backend's state as its server thread sees it. */
	static <T> T server(Supplier<T> read) {
		synchronized (Backend.class) {
			return read.get();
		}
	}

	static int status() {
		return server(() -> trip().status);
	}

	static void set(Runnable change) {
		synchronized (Backend.class) {
			change.run();
		}
	}

	static MyPreferences prefs() {
		return new MyPreferences(app());
	}

	/** driver1 at Saddar: the 10 s poll brings request 501 and the driver accepts it. */
	void accepted() throws Exception {
		open("driver1", "pass1", 24.8607, 67.0104);
		until(() -> shown(R.id.layoutForPickupDetails));
		v(R.id.btnAcceptOrder).performClick();
		until(() -> status() == Data.ACCEPTED && shown(R.id.LayoutDriverArrived) && !busy());
	}

	/** Ends the trip on the screen (end trip, yes) and returns the fare dialog. */
	Dialog fareDialog() {
		v(R.id.btnEndTrip).performClick();
		ShadowLooper.idleMainLooper();
		press(DialogInterface.BUTTON_POSITIVE);
		return dialog();
	}
}
