package com.driver.bean;

/**
 * One entry of the side drawer: its title only.
 */
public class NavDrawerItem {

	String title;

	public NavDrawerItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
