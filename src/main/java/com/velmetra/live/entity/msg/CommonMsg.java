package com.velmetra.live.entity.msg;

/**
 * Message envelope; its payload sits in data as a CommonMsgBody.
 */
public class CommonMsg extends BaseMsg {
	private CommonMsgBody data;

	public CommonMsgBody getData() {
		return data;
	}

	public void setData(CommonMsgBody data) {
		this.data = data;
	}
}
