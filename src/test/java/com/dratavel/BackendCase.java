package com.dratavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.connection.ServerConnection;
import com.norbevik.ParseInfo;
import com.welnoVan.GcmMessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import backend.Backend;

/** Test helpers: the backend stand-in around each test, the app's own login, and waiting on its threads. */
public abstract class BackendCase {

	/**
	 * Robolectric's runner for the jobs that post through DefaultHttpClient (registration, profile, voice
	 * upload): org.apache.http comes from httpclient 4.5 on the class path, not from the few classes of that
	 * name that android-all keeps (its SSLSocketFactory does not fit 4.5's https scheme).
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	@After
	public void stopBackend() {
		Backend.stop();
		assertEquals("requests the app sent in cleartext", 0, Backend.cleartextRequests);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in as LoginActivity's thread does (ServerConnection, ParseInfo, this device's id) and stores the driver id. */
	static String login(String user, String pass) {
		String device = ((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (device == null)
			device = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
		String id = new ParseInfo().getLogin_Info(new ServerConnection(app()).doPost_login(Constant.LOGIN_URL,
				user, pass, "24.8607", "67.0104", device, "android", "", "1.0---1"), app());
		if (id != null)
			new MyPreferences(app()).setDRIVERID(id);
		return id;
	}

	/** The notification posted under id, or null. */
	static Notification notification(int id) {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** The app's process as the system lists it once the app is in the background. */
	static void toBackground() {
		ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo("com.dratavel", 1, null);
		away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(away));
	}

	/** GCM's delivery of a push (name, value, ...): an ordered broadcast to the manifest's receiver, then the service it started, run to its end. */
	static void push(String... extras) throws Exception {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.dratavel");
		for (int i = 0; i < extras.length; i += 2)
			gcm.putExtra(extras[i], extras[i + 1]);
		app().sendOrderedBroadcast(gcm, null);
		ShadowLooper.idleMainLooper();
		Intent started;
		do
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!started.getComponent().getClassName().equals(GcmMessageHandler.class.getName()));
		ServiceController<GcmMessageHandler> handler = Robolectric.buildService(GcmMessageHandler.class, started);
		handler.create().startCommand(0, 1);
		until(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		handler.destroy();
	}

	/** Waits for the app to start the given screen and returns its intent. */
	static Intent started(Class<? extends Activity> screen) throws InterruptedException {
		Intent[] found = {null};
		until(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (i.getComponent().getClassName().equals(screen.getName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** Sends the customer-request broadcast that screens away from home answer, and presses OK on each dialog it brings up. */
	static void customerRequest() {
		app().sendBroadcast(new Intent("braodcastForOtherActi_request"));
		ShadowLooper.idleMainLooper();
		for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs()))
			if (d.isShowing() && d instanceof AlertDialog
					&& "You have a customer request".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the app's background work makes done true (20 s at most). */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(done.getAsBoolean());
	}
}
