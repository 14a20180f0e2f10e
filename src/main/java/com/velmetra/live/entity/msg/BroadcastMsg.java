/*
 * Message type that carries a broadcast payload in its data field.
 */
package com.velmetra.live.entity.msg;

/**
 * 系统广播
 * 
 */
public class BroadcastMsg extends BaseMsg {

	private BroadcastMsgBody data;

	public BroadcastMsgBody getData() {
		return data;
	}

	public void setData(BroadcastMsgBody data) {
		this.data = data;
	}

}
