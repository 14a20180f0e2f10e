package com.velmetra.live.entity;

import java.io.Serializable;

/**
 * Own profile from getProfile (MainUserModel.d); passed to the edit screen as a Serializable extra.
 * coin, followers and followings are numeric strings.
 */
public class BaseUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String nick;
	private String avatar;
	private String sex;
	private String intro;
	private String coin;
	private String followers;
	private String followings;

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getCoin() {
		return coin;
	}

	public String getFollowers() {
		return followers;
	}

	public String getFollowings() {
		return followings;
	}
}
