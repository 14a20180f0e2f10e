/*
 * Carries only the uid of the user whose profile window should open.
 */
package com.velmetra.live.eventbus;

/**
 * 点击了用户头像或昵称,打开用户资料窗口
 */
public class UserHeaderClickedEvent {
	private String uid;

	public UserHeaderClickedEvent(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}
}
