/*
 * Message type whose data payload is a LiveMsgBody.
 */
package com.velmetra.live.entity.msg;

public class LiveMsg extends BaseMsg {

	private LiveMsgBody data;

	public LiveMsgBody getData() {
		return data;
	}

	public void setData(LiveMsgBody data) {
		this.data = data;
	}

}
