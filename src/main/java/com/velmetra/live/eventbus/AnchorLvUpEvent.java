/*
 * Carries the anchor's nick and new level as strings, both fixed at construction.
 */
package com.velmetra.live.eventbus;

/**
 * 主播升级提醒
 */
public class AnchorLvUpEvent {
	private String nick;
	private String lvl;

	public AnchorLvUpEvent(String nick, String lvl) {
		this.nick = nick;
		this.lvl = lvl;
	}

	public String getNick() {
		return nick;
	}

	public String getLvl() {
		return lvl;
	}
}
