package com.velmetra.live.entity.msg;

/**
 * Kick body: who kicked and who was kicked.
 */
public class KickUserMsgBody {
	private MsgFUser fuser;
	private MsgTUser tuser;

	public MsgFUser getFuser() {
		return fuser;
	}

	public MsgTUser getTuser() {
		return tuser;
	}
}
