package com.dratavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.welnoVan.GcmMessageHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import backend.Backend;
import backend.Data;

/** Helpers for push tests: GCM's delivery, the main screen, its dialogs, and a driver in a trip. */
public abstract class PushCase extends BackendCase {
	ActivityController<SlidingMain> main;
	final ExecutorService tasks = Executors.newSingleThreadExecutor();

	/** The app's AsyncTasks run one at a time, as on a device, on a thread the test drains at its end. */
	@Before
	public void serialTasks() {
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void leave() throws Exception {
		if (main != null)
			main.close();
		tasks.submit(() -> { }).get(10, TimeUnit.SECONDS);
		tasks.shutdown();
	}

	void open(String user, String pass) {
		login(user, pass);
		main = Robolectric.buildActivity(SlidingMain.class).setup();
	}

	View view(int id) {
		return main.get().getFragmentManager().findFragmentByTag("home").getView().findViewById(id);
	}

	static AlertDialog shown(String message) throws Exception {
		until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String text(int id) {
		return app().getString(id);
	}

	/** No progress dialog is up: the background work behind it has come back. */
	static boolean settled() {
		return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	/** Driver 1 on the home screen; push "0" brings request 501, which is accepted on the server. */
	void inTrip() throws Exception {
		open("driver1", "pass1");
		push("push_type", "0", "alert", "New customer request", "push_id", "501");
		until(() -> view(R.id.layoutForPickupDetails).getVisibility() == View.VISIBLE && settled());
		view(R.id.btnAcceptOrder).performClick();
		until(() -> Backend.data.trip("501").status == Data.ACCEPTED && settled());
	}
}
