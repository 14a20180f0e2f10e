/*
 * Describes one gift event: fuser sends num of gift to tuser. GiftMsg and ScrollGiftMsg both wrap
 * this same body.
 */
package com.velmetra.live.entity.msg;

/**
 * Gift body, used by sendgift and scrollgift.
 */
public class GiftMsgBody {
	private MsgFUser fuser;
	private MsgTUser tuser;
	private MsgGift gift;
	private int num;

	public MsgFUser getFuser() {
		return fuser;
	}

	public MsgTUser getTuser() {
		return tuser;
	}

	public MsgGift getGift() {
		return gift;
	}

	public int getNum() {
		return num;
	}
}
