/*
 * Immutable holder of four strings, set once in the constructor and read through getters only.
 */
package com.velmetra.live.entity;

/**
 * What the room share board sends; logo is an image URL.
 */
public class MainRoomShareContent {
	private String title;
	private String description;
	private String targetUrl;
	private String logo;

	/**
	 * Values are stored as given; nothing is checked or trimmed.
	 */
	public MainRoomShareContent(String title, String description, String targetUrl, String logo) {
		this.title = title;
		this.description = description;
		this.targetUrl = targetUrl;
		this.logo = logo;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getLogo() {
		return logo;
	}
}
