/*
 * Carries a single status code, fixed at construction with no setter.
 */
package com.velmetra.live.eventbus;

/**
 * 直播开始(18)或停止(17)
 */
public class LiveStopAndStartEvent {
	private int code;

	public LiveStopAndStartEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
