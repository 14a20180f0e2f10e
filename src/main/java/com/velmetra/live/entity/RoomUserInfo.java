package com.velmetra.live.entity;

/**
 * A room member as shown on the bottom user card (PopWinRoomUserModel.d).
 * privs lists the menu entries the viewer may use on this member, in display order.
 */
public class RoomUserInfo {
	private String id;
	private String nick;
	private String avatar;
	private String livename;
	private String anchorlvl;
	private String anchorratio;
	private String richlvl;
	private String richratio;
	private String[] privs;

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLivename() {
		return livename;
	}

	public String getAnchorlvl() {
		return anchorlvl;
	}

	public String getAnchorratio() {
		return anchorratio;
	}

	public String getRichlvl() {
		return richlvl;
	}

	public String getRichratio() {
		return richratio;
	}

	public String[] getPrivs() {
		return privs;
	}
}
