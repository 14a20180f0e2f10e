package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.WeekFans;

import java.util.List;

/**
 * Response wrapper; d is the weekly fans ranking.
 */
public class FansWeekTopModel extends BaseResponseModel {
	private List<WeekFans> d;

	public List<WeekFans> getD() {
		return d;
	}

	public void setD(List<WeekFans> d) {
		this.d = d;
	}
}
