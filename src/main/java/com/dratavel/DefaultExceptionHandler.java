/*
 * Records each uncaught exception as a crash count and time in MyPreferences, and schedules a
 * relaunch of SlidingMain one second later while the stored count is low. It then passes the
 * exception on to the handler it wraps.
 */
package com.dratavel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler{

	Context context;
	/**
	 * The previously installed handler. It receives the exception after the bookkeeping, so the
	 * platform's normal crash handling still runs.
	 */
	Thread.UncaughtExceptionHandler handler;
	public DefaultExceptionHandler(Context context,Thread.UncaughtExceptionHandler handler){
		this.context = context;
		this.handler = handler;
	}
	
	@Override 
	public void uncaughtException(Thread thread, Throwable t) {
		try {
			Log.e("Unhandeled Exception", "Some Unhandled Exception Occurred.......");
			Log.e("Unhandeled Exception", t.toString());
			t.printStackTrace();
			MyPreferences myPrefs = new MyPreferences(context);
			// The check uses the count from before this crash. Stored counts 0 through 3 schedule
			// a restart, which covers the first four crashes; a stored 4 does not.
			int count = myPrefs.getCrashRestartCount();
			long lastCrashTime = myPrefs.getCrashRestartTime();
			myPrefs.setCrashRestartCount(count + 1);
			myPrefs.setCrashRestartTime(System.currentTimeMillis());
			Log.e("Unhandeled Exception","Count:"+count+" Time:"+lastCrashTime);
			// Schedule a restart of the main screen only for the first few crashes
			if(count<=3){
				Intent restartActivity = new Intent(context, SlidingMain.class);
				restartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				PendingIntent intent = PendingIntent.getActivity(MyApplication.getInstance().getBaseContext(), 0, restartActivity, 0);
				AlarmManager mgr = (AlarmManager)MyApplication.getInstance().getBaseContext().getSystemService(Context.ALARM_SERVICE);
				// RTC alarms use wall-clock time and do not wake a sleeping device.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			try {
				handler.uncaughtException(thread, t);
			}catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
	}
}
