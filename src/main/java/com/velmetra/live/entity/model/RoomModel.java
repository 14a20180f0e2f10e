/*
 * Holds the RoomInfo of the reply in d; like the other wrappers, d starts null until assigned.
 */
package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.RoomInfo;

/**
 * Response wrapper of enterroom.
 */
public class RoomModel extends BaseResponseModel {
	private RoomInfo d;

	public RoomInfo getD() {
		return d;
	}

	public void setD(RoomInfo d) {
		this.d = d;
	}
}
