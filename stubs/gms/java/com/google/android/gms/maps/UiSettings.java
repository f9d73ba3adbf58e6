/* Stand-in for Google Play services' UiSettings: called members only. */
package com.google.android.gms.maps;

public final class UiSettings {

	boolean compassEnabled, allGesturesEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}
}
