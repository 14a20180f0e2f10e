/*
 * Holds a single GuardInfo in d rather than a list; d is null until setD or filling assigns it.
 */
package com.velmetra.live.entity.model;

import com.privavio.http.BaseResponseModel;
import com.velmetra.live.entity.GuardInfo;

/**
 * Response wrapper of getGuardInfo.
 */
public class GuardPopWinModel extends BaseResponseModel {
	private GuardInfo d;

	public GuardInfo getD() {
		return d;
	}

	public void setD(GuardInfo d) {
		this.d = d;
	}
}
