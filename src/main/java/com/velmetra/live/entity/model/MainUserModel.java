package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.BaseUser;

/**
 * Response wrapper of getProfile; d is the own profile.
 */
public class MainUserModel extends BaseResponseModel {
	private BaseUser d;

	public BaseUser getD() {
		return d;
	}

	public void setD(BaseUser d) {
		this.d = d;
	}
}
