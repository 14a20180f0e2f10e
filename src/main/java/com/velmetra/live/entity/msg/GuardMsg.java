package com.velmetra.live.entity.msg;

/**
 * Message envelope; its payload sits in data as a GuardMsgBody.
 */
public class GuardMsg extends BaseMsg {
	private GuardMsgBody data;

	public GuardMsgBody getData() {
		return data;
	}

	public void setData(GuardMsgBody data) {
		this.data = data;
	}
}
