package com.velmetra.live.entity;

/**
 * A gift ranking row. itemType is 1 for the anchor section and 2 for the user section, on header
 * (bar = true) and data rows alike.
 */
public class TopGiftItem {
	private boolean bar;
	private int itemType;
	private String uid;
	private String gicon;
	private String avatar;
	private String nick;
	private String value;
	private String anchorlvl;
	private String richlvl;

	public TopGiftItem() {
	}

	public TopGiftItem(boolean isBar, int itemType) {
		this.bar = isBar;
		this.itemType = itemType;
	}

	public boolean isBar() {
		return bar;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getUid() {
		return uid;
	}

	public String getGicon() {
		return gicon;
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
