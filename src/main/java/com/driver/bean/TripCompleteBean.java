package com.driver.bean;

/**
 * One day of completed trips: the date, how many, and the fares added up.
 */
public class TripCompleteBean {

	String date;
	int tripsCount;
	double amount;

	public TripCompleteBean(String date, int tripsCount, double amount) {
		this.date = date;
		this.tripsCount = tripsCount;
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public int getTripsCount() {
		return tripsCount;
	}

	public double getAmount() {
		return amount;
	}
}
