package com.velmetra.live.entity.msg;

/**
 * Fly word body; word may hold emotion codes.
 */
public class FlyWordMsgBody {
	private MsgFUser fuser;
	private String word;

	public MsgFUser getFuser() {
		return fuser;
	}

	public String getWord() {
		return word;
	}
}
