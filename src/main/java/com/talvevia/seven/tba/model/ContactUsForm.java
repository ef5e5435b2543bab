package com.talvevia.seven.tba.model;

/**
 * The Contact Us form's fields, as sent to the server.
 */
public class ContactUsForm {

	private String name;
	private String email;
	private String detail;

	public ContactUsForm(String name, String email, String detail) {
		this.name = name;
		this.email = email;
		this.detail = detail;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getDetail() {
		return detail;
	}
}
