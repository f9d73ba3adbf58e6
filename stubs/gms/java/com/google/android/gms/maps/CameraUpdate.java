/* Stand-in for Google Play services' CameraUpdate: called members only. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A change of the camera: a new target (null keeps it), a new zoom (NaN keeps it), then a zoom step. */
public final class CameraUpdate {

	final LatLng target;
	final float zoom;
	final float zoomBy;

	CameraUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}
}
