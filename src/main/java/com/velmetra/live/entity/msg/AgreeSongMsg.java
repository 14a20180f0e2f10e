/*
 * Message type whose data payload is an AgreeSongMsgBody.
 */
package com.velmetra.live.entity.msg;

public class AgreeSongMsg extends BaseMsg {
	private AgreeSongMsgBody data;

	public AgreeSongMsgBody getData() {
		return data;
	}

	public void setData(AgreeSongMsgBody data) {
		this.data = data;
	}

}
