package com.velmetra.live.entity;

import java.util.List;

/**
 * One page of anchors; next equal to page marks the last page.
 */
public class HomeAnchorPage {
	private int page;
	private int next;
	private List<HomeAnchor> items;

	public int getPage() {
		return page;
	}

	public int getNext() {
		return next;
	}

	public List<HomeAnchor> getItems() {
		return items;
	}
}
