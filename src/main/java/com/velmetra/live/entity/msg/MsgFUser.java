/*
 * Describes both a message sender and an online-list entry with the same fields. Levels, admin and
 * login type stay strings, while sortidx is an int. The two-argument constructor fills only id and
 * nick, which leaves every other field null and sortidx at zero.
 */
package com.velmetra.live.entity.msg;

/**
 * The sender of a message, also an online user; sortidx orders the online list (high first).
 */
public class MsgFUser {
	private String id;
	private String nick;
	private String avatar;
	private String logintype;
	private String richlvl;
	private String viplvl;
	private String guardlvl;
	private String admin;
	private String anchorlvl;
	private int sortidx;

	public MsgFUser() {
	}

	public MsgFUser(String id, String nick) {
		this.id = id;
		this.nick = nick;
	}

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLogintype() {
		return logintype;
	}

	public String getRichlvl() {
		return richlvl;
	}

	public String getViplvl() {
		return viplvl;
	}

	public String getGuardlvl() {
		return guardlvl;
	}

	public String getAdmin() {
		return admin;
	}

	public String getAnchorlvl() {
		return anchorlvl;
	}

	public int getSortidx() {
		return sortidx;
	}
}
