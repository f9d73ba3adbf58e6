package com.dratavel;

/**
 * A driver as the friends lists know it. The field names are the keys Gson writes and reads when
 * MyPreferences stores the friends list.
 */
public class Driver {

	private String id;
	private String name;

	public Driver(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
