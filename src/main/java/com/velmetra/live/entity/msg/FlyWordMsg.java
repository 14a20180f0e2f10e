/*
 * Message type that carries a fly-word payload in its data field.
 */
package com.velmetra.live.entity.msg;

/**
 * 飞屏
 * 
 */
public class FlyWordMsg extends BaseMsg {

	private FlyWordMsgBody data;

	public FlyWordMsgBody getData() {
		return data;
	}

	public void setData(FlyWordMsgBody data) {
		this.data = data;
	}

}
