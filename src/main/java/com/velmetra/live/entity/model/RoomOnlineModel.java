/*
 * Response model whose d field carries a list of MsgFUser entries for a room, on top of the
 * BaseResponseModel fields.
 */
package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.msg.MsgFUser;

import java.util.List;

public class RoomOnlineModel extends BaseResponseModel{

	private List<MsgFUser> d;

	public List<MsgFUser> getD() {
		return d;
	}

	public void setD(List<MsgFUser> d) {
		this.d = d;
	}

	
	
}
