/*
 * Holds one recording's eight values: the constructor sets them and each getter returns its field
 * as stored. The fields are package-access and not final, so other classes in com.driver.bean can
 * still change them.
 */
package com.driver.bean;

/**
 * One voice message of the recordings list. sentTo is the server's sent_to number.
 */
public class AudioBean {

	String file_name;
	String date;
	String location;
	String sender_id;
	String sender_name;
	String receiver_id;
	String receiver_name;
	int sentTo;

	/**
	 * Stores every argument as given, with no checks, so a null name or date comes back null from
	 * its getter.
	 */
	public AudioBean(String file_name, String date, String location, String sender_id,
			String sender_name, String receiver_id, String receiver_name, int sentTo) {
		this.file_name = file_name;
		this.date = date;
		this.location = location;
		this.sender_id = sender_id;
		this.sender_name = sender_name;
		this.receiver_id = receiver_id;
		this.receiver_name = receiver_name;
		this.sentTo = sentTo;
	}

	public String getFile_name() {
		return file_name;
	}

	public String getDate() {
		return date;
	}

	public String getLocation() {
		return location;
	}

	public String getSender_id() {
		return sender_id;
	}

	public String getSender_name() {
		return sender_name;
	}

	public String getReceiver_id() {
		return receiver_id;
	}

	public String getReceiver_name() {
		return receiver_name;
	}

	public int getSentTo() {
		return sentTo;
	}
}
