package com.velmetra.live.entity.msg;

import java.util.List;

/**
 * Message envelope; data is the full list of online users.
 */
public class OnlineMsg extends BaseMsg {
	private List<MsgFUser> data;

	public List<MsgFUser> getData() {
		return data;
	}

	public void setData(List<MsgFUser> data) {
		this.data = data;
	}
}
