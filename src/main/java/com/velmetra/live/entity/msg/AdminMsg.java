/*
 * Message type whose data payload is an AdminMsgBody.
 */
package com.velmetra.live.entity.msg;

public class AdminMsg extends BaseMsg {
	private AdminMsgBody data;

	public AdminMsgBody getData() {
		return data;
	}

	public void setData(AdminMsgBody data) {
		this.data = data;
	}

}
