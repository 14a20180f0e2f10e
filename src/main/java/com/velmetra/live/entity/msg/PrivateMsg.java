/*
 * Message type whose data payload is a PrivateMsgBody.
 */
package com.velmetra.live.entity.msg;

public class PrivateMsg extends BaseMsg {

	private PrivateMsgBody data;

	public PrivateMsgBody getData() {
		return data;
	}

	public void setData(PrivateMsgBody data) {
		this.data = data;
	}

}
