/*
 * Pairs the two sides of one message. The constructor's fromUser is stored in the field named
 * user, so getUser returns the sender side and getToUser returns the target side.
 */
package com.velmetra.live.eventbus;

import com.velmetra.live.entity.msg.MsgFUser;
import com.velmetra.live.entity.msg.MsgTUser;

public class KickOutEvent {

	private MsgFUser user;
	private MsgTUser toUser;

	public KickOutEvent(MsgFUser fromUser,MsgTUser toUser){
		this.user = fromUser;
		this.toUser = toUser;
	}

	public MsgFUser getUser() {
		return user;
	}

	public void setUser(MsgFUser user) {
		this.user = user;
	}

	public MsgTUser getToUser() {
		return toUser;
	}

	public void setToUser(MsgTUser toUser) {
		this.toUser = toUser;
	}
}
