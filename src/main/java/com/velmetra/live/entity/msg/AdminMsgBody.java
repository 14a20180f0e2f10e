package com.velmetra.live.entity.msg;

/**
 * Admin change body: who did it and who was appointed or removed.
 */
public class AdminMsgBody {
	private MsgFUser fuser;
	private MsgTUser tuser;

	public MsgFUser getFuser() {
		return fuser;
	}

	public MsgTUser getTuser() {
		return tuser;
	}
}
