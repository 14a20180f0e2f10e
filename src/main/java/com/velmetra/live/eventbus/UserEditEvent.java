/*
 * Carries the code of the profile field that changed together with the user object that holds the
 * edited value.
 */
package com.velmetra.live.eventbus;

import com.velmetra.live.entity.BaseUser;

/**
 * 修改了用户资料: code 1 头像, 2 昵称, 4 性别, 6 签名
 */
public class UserEditEvent {
	private int code;
	private BaseUser user;

	public UserEditEvent(int code, BaseUser user) {
		this.code = code;
		this.user = user;
	}

	public int getCode() {
		return code;
	}

	public BaseUser getUser() {
		return user;
	}
}
