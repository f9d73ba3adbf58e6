package com.dratavel;

import android.app.Application;
import android.app.NotificationManager;

/**
 * The application object. Keeps itself for getInstance, applies the stored language (every start,
 * whichever screen it opens) and installs DefaultExceptionHandler, which schedules a restart of the
 * main screen after a crash and then hands the crash on. Stores the notification manager that the
 * screens' push handlers clear, also before any push has come.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Constant.mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		LoginActivity.changeLanguage(this);
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this,
				Thread.getDefaultUncaughtExceptionHandler()));
	}
}
