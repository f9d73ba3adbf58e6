package com.driver.bean;

/**
 * The server's login message. It is static, so a message set on one instance is read from any
 * other; it starts as "".
 */
public class Login {

	private static String login_msg = "";

	public String getLogin_msg() {
		return login_msg;
	}

	public void setLogin_msg(String login_msg) {
		Login.login_msg = login_msg;
	}
}
