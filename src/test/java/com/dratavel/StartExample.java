package com.dratavel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

/**
 * The start example (README): the host's part. Starts the backend stand-in, launches the launcher
 * activity under Robolectric, follows the intent it starts and prints the screen that comes up.
 * Not part of `mvn test` (its name matches no test pattern); run it with -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Backend.start();
		try {
			Robolectric.setupActivity(TaxiSpalashActivity.class);
			Intent intent = StartTest.next();
			Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			ShadowLooper.idleMainLooper();
			System.out.println("Screen: " + screen.getSimpleName());
			print(activity.getWindow().getDecorView());
		} finally {
			Backend.stop();
		}
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
