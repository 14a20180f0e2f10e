package com.velmetra.live.entity.msg;

/**
 * The gift of a gift message; icon and flv are upload paths, flv may be empty.
 */
public class MsgGift {
	private String gid;
	private String icon;
	private String flv;

	public String getGid() {
		return gid;
	}

	public String getIcon() {
		return icon;
	}

	public String getFlv() {
		return flv;
	}
}
