package com.velmetra.live.entity;

/**
 * An entry of the user card's bottom menu; functionId becomes the item view's id.
 */
public class PopWinBottomMenuItem {
	private int functionId;
	private String title;
	private int iconResId;

	public PopWinBottomMenuItem(int functionId, String title, int iconResId) {
		this.functionId = functionId;
		this.title = title;
		this.iconResId = iconResId;
	}

	public int getFunctionId() {
		return functionId;
	}

	public String getTitle() {
		return title;
	}

	public int getIconResId() {
		return iconResId;
	}
}
