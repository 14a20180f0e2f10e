/*
 * Carries a user's nick and new rich level as strings, both fixed at construction.
 */
package com.velmetra.live.eventbus;

/**
 * 用户升级提醒
 */
public class UserRichUpEvent {
	private String nick;
	private String lvl;

	public UserRichUpEvent(String nick, String lvl) {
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
