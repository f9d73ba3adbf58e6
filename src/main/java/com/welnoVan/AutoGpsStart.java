package com.welnoVan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Named only where the app stops its services; nothing starts it.
 */
public class AutoGpsStart extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
