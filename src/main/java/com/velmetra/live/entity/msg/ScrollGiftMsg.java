package com.velmetra.live.entity.msg;

/**
 * Message envelope of a big gift; its payload sits in data as a GiftMsgBody.
 */
public class ScrollGiftMsg extends BaseMsg {
	private GiftMsgBody data;

	public GiftMsgBody getData() {
		return data;
	}

	public void setData(GiftMsgBody data) {
		this.data = data;
	}
}
