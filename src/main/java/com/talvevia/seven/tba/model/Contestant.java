/*
 * Holds one contestant's id, name, age, description and bio as a mutable bean with a getter and
 * setter for each field.
 */
package com.talvevia.seven.tba.model;

/**
 * A contestant, read from assets/contestants.json. bio is simple HTML.
 */
public class Contestant {

	private int contestantId;
	private String name;
	private int age;
	private String description;
	private String bio;

	/**
	 * Creates an empty contestant: the ints stay 0 and the strings null until their setters are
	 * called.
	 */
	public Contestant() {
	}

	public int getContestantId() {
		return contestantId;
	}

	public void setContestantId(int contestantId) {
		this.contestantId = contestantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}
}
