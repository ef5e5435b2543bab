/*
 * Wraps one list of Prize entries that the getter returns as stored and the setter replaces whole.
 */
package com.talvevia.seven.tba.model;

import java.util.ArrayList;

/**
 * The server's prize list, {"prizes": [...]}.
 */
public class Prizes {

	private ArrayList<Prize> prizes;

	public Prizes() {
	}

	public ArrayList<Prize> getPrizes() {
		return prizes;
	}

	public void setPrizes(ArrayList<Prize> prizes) {
		this.prizes = prizes;
	}
}
