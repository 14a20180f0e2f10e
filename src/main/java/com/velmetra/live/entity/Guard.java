package com.velmetra.live.entity;

/**
 * A guard of the anchor; lvl is the guard level index 0..6.
 */
public class Guard {
	private String id;
	private String nick;
	private String avatar;
	private String richlvl;
	private String lvl;

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRichlvl() {
		return richlvl;
	}

	public String getLvl() {
		return lvl;
	}
}
