package com.velmetra.live.entity.msg;

/**
 * Message envelope; its payload sits in data as a SystemMsgBody.
 */
public class SystemMsg extends BaseMsg {
	private SystemMsgBody data;

	public SystemMsgBody getData() {
		return data;
	}

	public void setData(SystemMsgBody data) {
		this.data = data;
	}
}
