/*
 * One ranking row. Every field, rank and value included, is a String with only a getter, so unset
 * fields stay null.
 */
package com.velmetra.live.entity;

/**
 * A row of the room fans ranking.
 */
public class RoomFans {
	private String uid;
	private String rank;
	private String avatar;
	private String nick;
	private String value;
	private String richlvl;

	public String getUid() {
		return uid;
	}

	public String getRank() {
		return rank;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNick() {
		return nick;
	}

	public String getValue() {
		return value;
	}

	public String getRichlvl() {
		return richlvl;
	}
}
