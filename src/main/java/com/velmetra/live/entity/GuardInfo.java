package com.velmetra.live.entity;

import java.util.List;

/**
 * Guard popup data: the anchor and the month options (the first is the default).
 */
public class GuardInfo {
	private BaseUser user;
	private List<GuardTimeAndPrice> months;

	public BaseUser getUser() {
		return user;
	}

	public List<GuardTimeAndPrice> getMonths() {
		return months;
	}
}
