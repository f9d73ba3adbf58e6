/*
 * Android service that keeps one shared MyLocationListener registered for location updates. Each
 * start removes the previous registration and creates a new one. The state sits in static fields
 * so other code can call updateRequests or removeUpdates, but only after onStartCommand has set
 * those fields.
 */
package com.welnoVan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dratavel.Constant;
import com.dratavel.MyLocationListener;
import com.dratavel.MyPreferences;

public class MyGPSService extends Service {
	Handler handler;

	public static MyLocationListener locListener;
	public static LocationManager locManager;
	public static MyPreferences myPreferences;

	/**
	 * GPS updates are requested whenever that provider is enabled. Network updates are requested
	 * too, unless the stored order status is "3". Both use the same listener and thresholds.
	 */
	public static void updateRequests() {
		boolean gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		Log.v("MyGpsService", "=" + gps_enabled);

		if (gps_enabled)
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					Constant.minTimeForGpsUpdates, Constant.minDistanceForGpsUpdates,

					locListener);

		if (!(myPreferences.getOrderStatus().equals("3")))
			if (network_enabled)
				locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						Constant.minTimeForGpsUpdates, Constant.minDistanceForGpsUpdates, locListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		handler = new Handler();
		// Removes the previous listener before replacing it, so a repeated start does not leave an
		// old listener receiving updates.
		removeUpdates();
		locListener = new MyLocationListener(this);
		myPreferences = new MyPreferences(this);
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		updateRequests();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public static void removeUpdates() {
		if (locManager != null) {
			if (locListener != null) {
				locManager.removeUpdates(locListener);
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.v("MyGpsService", "=destroyed");
		removeUpdates();
		super.onDestroy();
	}

	/**
	 * The handler is created only in onStartCommand, so this works only after the service has
	 * started.
	 */
	public void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}
}
