/*
 * Holds one private line: the sender as fuser, the receiver as tuser, and the text.
 */
package com.velmetra.live.entity.msg;

/**
 * Private message body.
 */
public class PrivateMsgBody {
	private MsgFUser fuser;
	private MsgTUser tuser;
	private String msg;

	public MsgFUser getFuser() {
		return fuser;
	}

	public MsgTUser getTuser() {
		return tuser;
	}

	public String getMsg() {
		return msg;
	}
}
