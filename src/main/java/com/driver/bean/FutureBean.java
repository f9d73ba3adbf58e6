/*
 * Holds one scheduled trip's pickup time, pickup and destination text, trip id, note and a
 * coordinate pair. The coordinates are kept as strings and turned into a map LatLng only when
 * asked for.
 */
package com.driver.bean;

import com.google.android.gms.maps.model.LatLng;

public class FutureBean {

	String pickupTime;
	String pickupLocation;
	String destLocation;
	String tripId;
	String addNote;
	String lat;
	String lng;

	public FutureBean(String pickuptime, String pickuplocation,
			String destlocation, String tripid, String addnote, String latitude, String longitude) {

		this.pickupTime = pickuptime;
		this.pickupLocation = pickuplocation;
		this.destLocation = destlocation;
		this.tripId = tripid;
		this.addNote = addnote;
		this.lat = latitude;
		this.lng = longitude;
	}


    public FutureBean() {
    }


    public String getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}

	public String getPickupLocation() {
		return pickupLocation;
	}

	public void setPickupLocation(String pickupLocation) {
		this.pickupLocation = pickupLocation;
	}

	public String getDestLocation() {
		return destLocation;
	}

	public void setDestLocation(String destLocation) {
		this.destLocation = destLocation;
	}

	public String getTripId() {
		return tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public String getAddNote() {
		return addNote;
	}

	public void setAddNote(String addNote) {
		this.addNote = addNote;
	}


	/**
	 * Builds a new LatLng from the stored strings on each call, so "12.5" and "-3.25" give
	 * LatLng(12.5, -3.25). A bean from the empty constructor holds null strings and throws
	 * NullPointerException here, and non-numeric text throws NumberFormatException.
	 */
	public LatLng getLatLng(){
		return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
	}

	public void setLatLng(String lati, String longi){
		lat = lati;
		lng = longi;
	}

}
