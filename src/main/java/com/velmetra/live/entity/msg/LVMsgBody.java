/*
 * Wraps the anchor's level and progress one level deeper, under lvl.
 */
package com.velmetra.live.entity.msg;

/**
 * Anchor level body.
 */
public class LVMsgBody {
	private LVMsgBodyLv lvl;

	public LVMsgBodyLv getLvl() {
		return lvl;
	}
}
