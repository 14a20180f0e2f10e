/*
 * Pairs the code of the room message setting that changed with whether it is now on.
 */
package com.velmetra.live.eventbus;

/**
 * 房间消息设置变更: code 1 礼物动画, 2 礼物消息
 */
public class MsgSettingEvent {
	private int code;
	private boolean open;

	public MsgSettingEvent(int code, boolean open) {
		this.code = code;
		this.open = open;
	}

	public int getCode() {
		return code;
	}

	public boolean isOpen() {
		return open;
	}
}
