/*
 * Identifies a message receiver by id and nick; only nick can be changed after creation.
 */
package com.velmetra.live.entity.msg;

/**
 * The receiver of a message.
 */
public class MsgTUser {
	private String id;
	private String nick;

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
