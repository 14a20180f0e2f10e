package com.velmetra.live.entity;

/**
 * A medal on the user's home page.
 */
public class UserMedal {
	private String icon;

	public String getIcon() {
		return icon;
	}
}
