package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.BaseUser;

import java.util.List;

/**
 * Response wrapper; d lists users (followings or followers).
 */
public class UserListModel extends BaseResponseModel {
	private List<BaseUser> d;

	public List<BaseUser> getD() {
		return d;
	}

	public void setD(List<BaseUser> d) {
		this.d = d;
	}
}
