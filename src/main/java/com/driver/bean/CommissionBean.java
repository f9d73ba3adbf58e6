/*
 * Carries one commission entry's type, name, amount and id as strings, with the amount read and
 * written through the CommAmount accessors.
 */
package com.driver.bean;

public class CommissionBean {
	String name;
	String amount;
	String type;
	String id;
	/**
	 * Leaves type and id null but sets name to empty and amount to "0", so the amount reads as
	 * zero until a setter changes it.
	 */
	public CommissionBean(){
		name = "";
		amount = "0";
	}
	public CommissionBean(String type, String name, String amount, String id) {
		this.type = type;
		this.name = name;
		this.amount = amount;
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}

	public void setCommAmount(String amount) {
		this.amount = amount;
	
	}
	public String getCommAmount() {
		return amount;
	
	}

	public void setType(String type) {
		this.type = type;
	
	}
	
	public String getType() {
		return type;
	
	}

	
}
