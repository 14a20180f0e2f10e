package com.velmetra.live.entity;

/**
 * A gift the room offers; icon and flv are upload paths.
 */
public class Gift {
	private String gid;
	private String name;
	private String icon;
	private String flv;
	private String price;

	public String getGid() {
		return gid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getFlv() {
		return flv;
	}

	public String getPrice() {
		return price;
	}
}
