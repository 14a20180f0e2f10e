package com.velmetra.live.entity.msg;

import com.velmetra.live.entity.SongItem;

/**
 * Song order agreed: the user who ordered it and the order.
 */
public class AgreeSongMsgBody {
	private MsgTUser tuser;
	private SongItem order;

	public MsgTUser getTuser() {
		return tuser;
	}

	public SongItem getOrder() {
		return order;
	}
}
