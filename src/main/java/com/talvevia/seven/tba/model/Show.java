package com.talvevia.seven.tba.model;

/**
 * A show listing. showOption is "TBA" or "SUNRISE"; first and second are date-time strings, either
 * of which may be null.
 */
public class Show {

	private String description;
	private String showOption;
	private String first;
	private String second;

	public Show() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShowOption() {
		return showOption;
	}

	public void setShowOption(String showOption) {
		this.showOption = showOption;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}
}
