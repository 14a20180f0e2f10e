package com.velmetra.live.entity.msg;

/**
 * Mute body: who muted and who was muted.
 */
public class MuteMsgBody {
	private MsgFUser fuser;
	private MsgTUser tuser;

	public MsgFUser getFuser() {
		return fuser;
	}

	public MsgTUser getTuser() {
		return tuser;
	}
}
