package com.driver.bean;

/**
 * One cancelled trip: its date, time, and the server's status naming who cancelled it.
 */
public class TripCancelledBean {

	String date;
	String time;
	String cancelledBy;

	public TripCancelledBean(String date, String time, String cancelledBy) {
		this.date = date;
		this.time = time;
		this.cancelledBy = cancelledBy;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getCancelledBy() {
		return cancelledBy;
	}
}
