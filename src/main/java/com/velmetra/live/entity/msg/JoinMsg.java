package com.velmetra.live.entity.msg;

/**
 * Message envelope of join and leave; its payload sits in data as a JoinMsgBody.
 */
public class JoinMsg extends BaseMsg {
	private JoinMsgBody data;

	public JoinMsgBody getData() {
		return data;
	}

	public void setData(JoinMsgBody data) {
		this.data = data;
	}
}
