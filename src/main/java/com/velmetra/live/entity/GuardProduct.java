package com.velmetra.live.entity;

/**
 * A guard privilege shown in the popup grid.
 */
public class GuardProduct {
	private String name;
	private int iconResId;

	public GuardProduct(String name, int iconResId) {
		this.name = name;
		this.iconResId = iconResId;
	}

	public String getName() {
		return name;
	}

	public int getIconResId() {
		return iconResId;
	}
}
