/*
 * Read-only profile record. There is no constructor with arguments and no setter, so the class
 * itself never sets its fields; strings left unset stay null and both booleans default to false.
 * Counts, levels and ratios are kept as strings, so callers parse them.
 */
package com.velmetra.live.entity;

import java.util.List;

/**
 * Profile shown on a user's home page (UserHomeModel.d).
 * livename > 0 marks an anchor; the ratios are fractions from 0 to 1 kept as strings.
 */
public class MainUser {
	private String id;
	private String nick;
	private String avatar;
	private String sex;
	private String livename;
	private String livestatus;
	private String followings;
	private String followers;
	private String anchorlvl;
	private String anchorratio;
	private String richlvl;
	private String richratio;
	private String addr;
	private String intro;
	private List<UserMedal> medals;
	/**
	 * Unset values read as false.
	 */
	private boolean isself;
	private boolean followed;

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getLivename() {
		return livename;
	}

	public String getLivestatus() {
		return livestatus;
	}

	public String getFollowings() {
		return followings;
	}

	public String getFollowers() {
		return followers;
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

	public String getAddr() {
		return addr;
	}

	public String getIntro() {
		return intro;
	}

	public List<UserMedal> getMedals() {
		return medals;
	}

	/**
	 * The getter name prefixes "is" to the field name isself.
	 */
	public boolean isIsself() {
		return isself;
	}

	public boolean isFollowed() {
		return followed;
	}
}
