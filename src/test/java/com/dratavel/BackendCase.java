package com.dratavel;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.connection.ServerConnection;
import com.norbevik.ParseInfo;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

/** Test helpers: the backend stand-in around each test, the app's own login, and waiting on its threads. */
public abstract class BackendCase {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	@After
	public void stopBackend() {
		Backend.stop();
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
