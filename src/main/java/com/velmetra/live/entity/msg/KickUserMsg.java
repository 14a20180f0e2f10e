/*
 * Message type whose data payload is a KickUserMsgBody.
 */
package com.velmetra.live.entity.msg;

public class KickUserMsg extends BaseMsg {
	private KickUserMsgBody data;

	public KickUserMsgBody getData() {
		return data;
	}

	public void setData(KickUserMsgBody data) {
		this.data = data;
	}
}
