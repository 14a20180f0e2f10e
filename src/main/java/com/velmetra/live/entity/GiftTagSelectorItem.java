/*
 * Immutable pair of a receiver's uid and the nick shown for it.
 */
package com.velmetra.live.entity;

/**
 * A gift receiver choice.
 */
public class GiftTagSelectorItem {
	private String uid;
	private String nick;

	public GiftTagSelectorItem(String uid, String nick) {
		this.uid = uid;
		this.nick = nick;
	}

	public String getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}
}
