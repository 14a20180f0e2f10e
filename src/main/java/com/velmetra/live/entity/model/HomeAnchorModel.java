package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.HomeAnchorPage;

/**
 * Response wrapper; d is one page of anchors.
 */
public class HomeAnchorModel extends BaseResponseModel {
	private HomeAnchorPage d;

	public HomeAnchorPage getD() {
		return d;
	}

	public void setD(HomeAnchorPage d) {
		this.d = d;
	}
}
