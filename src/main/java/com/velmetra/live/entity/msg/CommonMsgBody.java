package com.velmetra.live.entity.msg;

/**
 * Public chat body; tuser is null for a line not addressed to anyone.
 */
public class CommonMsgBody {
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
