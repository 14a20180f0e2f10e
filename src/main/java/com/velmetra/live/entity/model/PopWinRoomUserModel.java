/*
 * Holds the one RoomUserInfo shown on the user card in d, alongside the base reply fields; d
 * starts null.
 */
package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.RoomUserInfo;

/**
 * Response wrapper of getRoomUserInfo.
 */
public class PopWinRoomUserModel extends BaseResponseModel {
	private RoomUserInfo d;

	public RoomUserInfo getD() {
		return d;
	}

	public void setD(RoomUserInfo d) {
		this.d = d;
	}
}
