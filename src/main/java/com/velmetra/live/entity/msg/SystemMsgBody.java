package com.velmetra.live.entity.msg;

/**
 * System message body with a link.
 */
public class SystemMsgBody {
	private String msg;
	private String href;

	public String getMsg() {
		return msg;
	}

	public String getHref() {
		return href;
	}
}
