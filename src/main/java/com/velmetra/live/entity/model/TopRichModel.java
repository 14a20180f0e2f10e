package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.TopRichCategory;

/**
 * Response wrapper of the rich and anchor rankings.
 */
public class TopRichModel extends BaseResponseModel {
	private TopRichCategory d;

	public TopRichCategory getD() {
		return d;
	}

	public void setD(TopRichCategory d) {
		this.d = d;
	}
}
