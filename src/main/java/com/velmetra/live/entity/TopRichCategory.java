package com.velmetra.live.entity;

import java.util.List;

/**
 * Day, week and month sections of a ranking.
 */
public class TopRichCategory {
	private List<TopRichItem> day;
	private List<TopRichItem> week;
	private List<TopRichItem> month;

	public List<TopRichItem> getDay() {
		return day;
	}

	public List<TopRichItem> getWeek() {
		return week;
	}

	public List<TopRichItem> getMonth() {
		return month;
	}
}
