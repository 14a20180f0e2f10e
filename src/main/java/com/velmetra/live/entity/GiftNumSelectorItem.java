package com.velmetra.live.entity;

/**
 * A gift count choice; num -1 shows the title alone.
 */
public class GiftNumSelectorItem {
	private int num;
	private String title;

	public GiftNumSelectorItem(int num, String title) {
		this.num = num;
		this.title = title;
	}

	public int getNum() {
		return num;
	}

	public String getTitle() {
		return title;
	}
}
