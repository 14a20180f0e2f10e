package com.velmetra.live.entity;

import java.util.List;

/**
 * The two sections of the gift ranking: anchors by gifts received, users by gifts sent.
 */
public class TopGiftCategory {
	private List<TopGiftItem> anchor;
	private List<TopGiftItem> user;

	public List<TopGiftItem> getAnchor() {
		return anchor;
	}

	public List<TopGiftItem> getUser() {
		return user;
	}
}
