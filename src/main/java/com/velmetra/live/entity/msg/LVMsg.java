package com.velmetra.live.entity.msg;

/**
 * Message envelope; its payload sits in data as an LVMsgBody.
 */
public class LVMsg extends BaseMsg {
	private LVMsgBody data;

	public LVMsgBody getData() {
		return data;
	}

	public void setData(LVMsgBody data) {
		this.data = data;
	}
}
