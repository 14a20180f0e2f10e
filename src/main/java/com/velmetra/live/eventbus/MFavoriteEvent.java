/*
 * Carries one flag, set at construction, telling subscribers which way the follow changed.
 */
package com.velmetra.live.eventbus;

/**
 * 关注(true)或取消关注(false)成功
 */
public class MFavoriteEvent {
	private boolean favorite;

	public MFavoriteEvent(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isFavorite() {
		return favorite;
	}
}
