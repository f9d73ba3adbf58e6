/* Stand-in for Google Play services' OnMapReadyCallback: called members only. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap map);
}
