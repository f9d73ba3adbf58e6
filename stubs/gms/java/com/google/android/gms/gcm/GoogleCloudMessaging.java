/* Stand-in for Google Play services' GoogleCloudMessaging: called members only. */
package com.google.android.gms.gcm;

import java.io.IOException;

import android.content.Context;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** The registration id: "reg-" + package name + "-" + the sender ids, joined by ",". */
	public String register(String... senderIds) throws IOException {
		StringBuilder id = new StringBuilder("reg-").append(context.getPackageName()).append('-');
		for (int i = 0; i < senderIds.length; i++) {
			if (i > 0)
				id.append(',');
			id.append(senderIds[i]);
		}
		return id.toString();
	}
}
