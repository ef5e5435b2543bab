/*
 * Carries a user's registration details as plain mutable fields, one getter and setter each. The
 * no-argument constructor leaves every String field null and tba false until the setters fill
 * them.
 */
package com.talvevia.seven.tba.model;

/**
 * A registered user, as sent to and returned by the registration call and kept in preferences.
 */
public class User {

	private String firstname;
	private String postcode;
	private String msisdn;
	private String email;
	private String state;
	/**
	 * Defaults to false; its getter is isTba, following the boolean naming form rather than
	 * getTba.
	 */
	private boolean tba;
	private String appId;

	public User() {
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isTba() {
		return tba;
	}

	public void setTba(boolean tba) {
		this.tba = tba;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
