/*
 * Response model whose d field carries a list of RoomFans entries on top of the BaseResponseModel
 * fields.
 */
package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.RoomFans;

import java.util.List;

public class RoomFansTopModel extends BaseResponseModel{
	private List<RoomFans> d;

	public List<RoomFans> getD() {
		return d;
	}

	public void setD(List<RoomFans> d) {
		this.d = d;
	}

}
