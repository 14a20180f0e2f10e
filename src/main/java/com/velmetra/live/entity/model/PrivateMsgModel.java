/*
 * Response model that adds one private message, in field d, to the fields of BaseResponseModel.
 */
package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.msg.PrivateMsg;

public class PrivateMsgModel extends BaseResponseModel {
	private PrivateMsg d;

	public PrivateMsg getD() {
		return d;
	}

	public void setD(PrivateMsg d) {
		this.d = d;
	}
}
