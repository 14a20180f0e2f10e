package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;

/**
 * Response wrapper of login; d is the token.
 */
public class LoginModel extends BaseResponseModel {
	private String d;

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}
}
