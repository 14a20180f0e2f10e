package com.velmetra.live.entity.msg;

/**
 * Message envelope; its payload sits in data as a GiftMsgBody.
 */
public class GiftMsg extends BaseMsg {
	private GiftMsgBody data;

	public GiftMsgBody getData() {
		return data;
	}

	public void setData(GiftMsgBody data) {
		this.data = data;
	}
}
