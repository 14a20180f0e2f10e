/*
 * Holds one LVMsgBodyLv value, passed in at construction and replaceable later through its setter.
 */
package com.velmetra.live.eventbus;

import com.velmetra.live.entity.msg.LVMsgBodyLv;

public class AnchorLvEvent {
	private LVMsgBodyLv lv;

	public AnchorLvEvent (LVMsgBodyLv lv){
		this.lv = lv;
	}

	public LVMsgBodyLv getLv() {
		return lv;
	}

	public void setLv(LVMsgBodyLv lv) {
		this.lv = lv;
	}
}
