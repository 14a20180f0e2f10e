package com.velmetra.live.entity.msg;

/**
 * Level up body of anchorlvlup and richlvlup: who and the new level.
 */
public class LvUpMsgBody {
	private MsgFUser fuser;
	private String lvl;

	public MsgFUser getFuser() {
		return fuser;
	}

	public String getLvl() {
		return lvl;
	}
}
