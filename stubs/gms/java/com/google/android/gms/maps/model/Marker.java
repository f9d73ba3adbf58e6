/* Stand-in for Google Play services' Marker: called members only. */
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a GoogleMap: a copy of its options, taken when it was added. */
public final class Marker {

	private final List<Marker> map;
	private final LatLng position;
	private final String title, snippet;
	private final BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker, which puts it in the map's list. */
	public Marker(List<Marker> map, MarkerOptions options) {
		this.map = map;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		icon = options.getIcon();
	}

	public void remove() {
		map.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Not in the real API. */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
