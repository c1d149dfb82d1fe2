package com.lanletec.cestlavie.model;

/**
 * A VIP designated store (one row of /vips/list).
 */
public class Vip {
	private String title;
	private String address;
	private String phone;

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}
}
