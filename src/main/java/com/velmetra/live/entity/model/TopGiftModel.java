/*
 * Holds the TopGiftCategory in d; TopGiftFragment.mergeList turns its anchor and user lists into
 * header and data rows.
 */
package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.TopGiftCategory;

/**
 * Response wrapper of getGiftRank.
 */
public class TopGiftModel extends BaseResponseModel {
	private TopGiftCategory d;

	public TopGiftCategory getD() {
		return d;
	}

	public void setD(TopGiftCategory d) {
		this.d = d;
	}
}
