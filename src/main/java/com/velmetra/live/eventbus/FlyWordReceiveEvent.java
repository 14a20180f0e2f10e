/*
 * Wraps a single received MsgItem; the constructor stores it and the setter can swap it
 * afterwards.
 */
package com.velmetra.live.eventbus;

import com.velmetra.live.entity.msg.MsgItem;

/**
 * 接收到飞屏文字消息
 */
public class FlyWordReceiveEvent {

	private MsgItem msg;

	public FlyWordReceiveEvent (MsgItem msg){
		this.msg = msg;
	}

	public MsgItem getMsg() {
		return msg;
	}

	public void setMsg(MsgItem msg) {
		this.msg = msg;
	}
}
