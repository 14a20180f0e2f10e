package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.SongItem;

import java.util.List;

/**
 * Response wrapper; d lists songs (getSongs) or song orders (getSongOrders).
 */
public class BookableSongModel extends BaseResponseModel {
	private List<SongItem> d;

	public List<SongItem> getD() {
		return d;
	}

	public void setD(List<SongItem> d) {
		this.d = d;
	}
}
