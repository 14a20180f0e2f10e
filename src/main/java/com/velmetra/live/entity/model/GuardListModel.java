/*
 * Holds the reply's list of Guard entries in d, next to the base reply fields; d stays null until
 * assigned.
 */
package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.Guard;

import java.util.List;

/**
 * Response wrapper of getGuards.
 */
public class GuardListModel extends BaseResponseModel {
	private List<Guard> d;

	public List<Guard> getD() {
		return d;
	}

	public void setD(List<Guard> d) {
		this.d = d;
	}
}
