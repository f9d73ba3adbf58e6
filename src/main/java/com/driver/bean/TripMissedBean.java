package com.driver.bean;

/**
 * One day of missed trips: the date and how many.
 */
public class TripMissedBean {

	String date;
	int tripsCount;

	public TripMissedBean(String date, int tripsCount) {
		this.date = date;
		this.tripsCount = tripsCount;
	}

	public String getDate() {
		return date;
	}

	public int getTripsCount() {
		return tripsCount;
	}
}
