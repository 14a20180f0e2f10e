/*
 * Payload holding one live stream URL as a plain String.
 */
package com.velmetra.live.entity.msg;

public class LiveMsgBody {
	private String liveurl;

	public String getLiveurl() {
		return liveurl;
	}

	public void setLiveurl(String liveurl) {
		this.liveurl = liveurl;
	}
	
	
}
