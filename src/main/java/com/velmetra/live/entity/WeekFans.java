/*
 * Carries one weekly fans row as text fields with getters only; rank and value stay strings, so
 * any sorting or sums must parse them first.
 */
package com.velmetra.live.entity;

/**
 * A row of the weekly fans ranking.
 */
public class WeekFans {
	private String rank;
	private String avatar;
	private String nick;
	private String value;
	private String richlvl;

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
