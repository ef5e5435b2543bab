/*
 * Carries one competition entry as a mutable bean: the six-argument constructor fills the fields
 * the app supplies, while instantWin and prize are filled only through their setters.
 */
package com.talvevia.seven.tba.model;

/**
 * A competition entry. The app sends one for each golden key; the server's reply says whether it
 * also won an instant prize, and which.
 */
public class Entry {

	private String firstname;
	private boolean key;
	private String code;
	private String difficulty;
	private String appId;
	private int grid;
	private boolean instantWin;
	private Prize prize;

	/**
	 * Creates an empty entry for filling through the setters; every boolean starts false, grid 0
	 * and every reference null.
	 */
	public Entry() {
	}

	/**
	 * Leaves instantWin false and prize null, so an entry built here reports no instant prize
	 * until setInstantWin and setPrize are called.
	 */
	public Entry(String firstname, boolean key, String code, String difficulty, String appId, int grid) {
		this.firstname = firstname;
		this.key = key;
		this.code = code;
		this.difficulty = difficulty;
		this.appId = appId;
		this.grid = grid;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public boolean isKey() {
		return key;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getGrid() {
		return grid;
	}

	public void setGrid(int grid) {
		this.grid = grid;
	}

	public boolean isInstantWin() {
		return instantWin;
	}

	public void setInstantWin(boolean instantWin) {
		this.instantWin = instantWin;
	}

	/**
	 * Null while no prize has been set.
	 */
	public Prize getPrize() {
		return prize;
	}

	public void setPrize(Prize prize) {
		this.prize = prize;
	}
}
