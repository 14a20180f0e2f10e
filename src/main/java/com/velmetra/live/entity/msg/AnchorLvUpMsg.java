package com.velmetra.live.entity.msg;

/**
 * Message envelope; its payload sits in data as an LvUpMsgBody.
 */
public class AnchorLvUpMsg extends BaseMsg {
	private LvUpMsgBody data;

	public LvUpMsgBody getData() {
		return data;
	}

	public void setData(LvUpMsgBody data) {
		this.data = data;
	}
}
