package com.velmetra.live.entity.msg;

/**
 * Broadcast body; word may hold emotion codes.
 */
public class BroadcastMsgBody {
	private MsgFUser fuser;
	private String word;

	public MsgFUser getFuser() {
		return fuser;
	}

	public String getWord() {
		return word;
	}
}
