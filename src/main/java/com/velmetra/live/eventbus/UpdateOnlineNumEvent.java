/*
 * Carries the current viewer count as a string; the constructor always replaces the "1" default,
 * even with null.
 */
package com.velmetra.live.eventbus;

/**
 * 接收到本次直播人数变更事件
 */
public class UpdateOnlineNumEvent {
	private String currentNum = "1";

	public UpdateOnlineNumEvent(String num){
		this.currentNum = num;
	}

	public String getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(String currentNum) {
		this.currentNum = currentNum;
	}
}
