package com.driver.bean;

/**
 * A commission entry kept entirely as strings, including the amount.
 */
public class CommissionBean {
	String name;
	String amount;
	String type;
	String id;
	/**
	 * Type and id stay null here; only name and amount get defaults.
	 */
	public CommissionBean(){
		name = "";
		amount = "0";
	}
	public CommissionBean(String t, String d, String c, String i) {
		type = t;
		name = d;
		amount = c;
		id = i;
	}

	public void setName(String d) {
		name = d;
	}
	public String getId() {
		return id;
	}

	public void setId(String d) {
		id = d;
	}
	public String getName() {
		return name;
	}

	public void setCommAmount(String c) {
		amount = c;
	
	}
	public String getCommAmount() {
		return amount;
	
	}

	public void setType(String c) {
		type = c;
	
	}
	
	public String getType() {
		return type;
	
	}

	
}
