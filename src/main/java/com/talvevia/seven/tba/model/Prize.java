package com.talvevia.seven.tba.model;

/**
 * A prize: on the prize board with the quantity left, or won by a user with its redeem code.
 */
public class Prize {

	private String name;
	private String code;
	private String icon;
	private int quantity;

	public Prize() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
