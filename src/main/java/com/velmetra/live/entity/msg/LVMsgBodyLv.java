package com.velmetra.live.entity.msg;

/**
 * The anchor's current level and the progress to the next one (a fraction from 0 to 1).
 */
public class LVMsgBodyLv {
	private String anchorlvl;
	private String anchorratio;

	public String getAnchorlvl() {
		return anchorlvl;
	}

	public String getAnchorratio() {
		return anchorratio;
	}
}
