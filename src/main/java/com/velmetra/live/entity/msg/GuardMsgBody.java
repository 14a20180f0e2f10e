package com.velmetra.live.entity.msg;

/**
 * Guard opened: the user, the guard level and the month count.
 */
public class GuardMsgBody {
	private MsgFUser fuser;
	private String lvl;
	private int num;

	public MsgFUser getFuser() {
		return fuser;
	}

	public String getLvl() {
		return lvl;
	}

	public int getNum() {
		return num;
	}
}
