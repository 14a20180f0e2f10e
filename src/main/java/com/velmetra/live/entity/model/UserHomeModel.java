/*
 * Holds the MainUser profile of the reply in d, which stays null until assigned.
 */
package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.MainUser;

/**
 * Response wrapper of getUserInfo.
 */
public class UserHomeModel extends BaseResponseModel {
	private MainUser d;

	public MainUser getD() {
		return d;
	}

	public void setD(MainUser d) {
		this.d = d;
	}
}
