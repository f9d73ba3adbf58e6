/* Stand-in for Google Play services' BitmapDescriptor: called members only. */
package com.google.android.gms.maps.model;

/** Names the drawable of a marker icon; resourceId is not in the real API. */
public final class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
