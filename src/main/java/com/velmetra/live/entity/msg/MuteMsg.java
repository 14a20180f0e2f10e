/*
 * Message type whose data payload is a MuteMsgBody.
 */
package com.velmetra.live.entity.msg;

public class MuteMsg extends BaseMsg {

	private MuteMsgBody data;

	public MuteMsgBody getData() {
		return data;
	}

	public void setData(MuteMsgBody data) {
		this.data = data;
	}

}
