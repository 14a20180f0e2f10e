/*
 * Holds the reply's list of Gift entries in d, beside the base reply fields; d stays null until
 * assigned.
 */
package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.Gift;

import java.util.List;

/**
 * Response wrapper of getGifts.
 */
public class GiftListModel extends BaseResponseModel {
	private List<Gift> d;

	public List<Gift> getD() {
		return d;
	}

	public void setD(List<Gift> d) {
		this.d = d;
	}
}
