/*
 * Message type whose data payload is a FlowerMsgBody.
 */
package com.velmetra.live.entity.msg;

public class FlowerMsg extends BaseMsg {
	private FlowerMsgBody data;

	public FlowerMsgBody getData() {
		return data;
	}

	public void setData(FlowerMsgBody data) {
		this.data = data;
	}

}
