/*
 * Wraps one list of Show entries that the getter returns as stored and the setter replaces whole.
 */
package com.talvevia.seven.tba.model;

import java.util.ArrayList;

/**
 * The server's show list, {"shows": [...]}.
 */
public class Shows {

	private ArrayList<Show> shows;

	public Shows() {
	}

	public ArrayList<Show> getShows() {
		return shows;
	}

	public void setShows(ArrayList<Show> shows) {
		this.shows = shows;
	}
}
