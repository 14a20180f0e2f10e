/*
 * Carries one ranking row for the day, week or month list. The two-argument constructor makes a
 * header row and leaves every text field null, while data rows use the no-argument constructor. No
 * field has a setter, so bar and itemType are fixed once the row exists.
 */
package com.velmetra.live.entity;

/**
 * A ranking row. Header rows are built locally with bar = true and itemType 1 day, 2 week, 3 month.
 */
public class TopRichItem {
	private boolean bar;
	private int itemType;
	private String uid;
	private String rank;
	private String avatar;
	private String nick;
	private String value;
	private String anchorlvl;
	private String richlvl;

	public TopRichItem() {
	}

	public TopRichItem(boolean isBar, int itemType) {
		this.bar = isBar;
		this.itemType = itemType;
	}

	public boolean isBar() {
		return bar;
	}

	public int getItemType() {
		return itemType;
	}

	public String getUid() {
		return uid;
	}

	public String getRank() {
		return rank;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNick() {
		return nick;
	}

	public String getValue() {
		return value;
	}

	public String getAnchorlvl() {
		return anchorlvl;
	}

	public String getRichlvl() {
		return richlvl;
	}
}
