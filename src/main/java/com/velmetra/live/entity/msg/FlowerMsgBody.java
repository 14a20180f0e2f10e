package com.velmetra.live.entity.msg;

/**
 * Flower body: sender and count.
 */
public class FlowerMsgBody {
	private MsgFUser fuser;
	private int num;

	public MsgFUser getFuser() {
		return fuser;
	}

	public int getNum() {
		return num;
	}
}
