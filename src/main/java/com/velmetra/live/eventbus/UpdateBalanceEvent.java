/*
 * Carries the new coin balance as a string, fixed when the event is built.
 */
package com.velmetra.live.eventbus;

/**
 * 余额变更
 */
public class UpdateBalanceEvent {
	private String currentCoin;

	public UpdateBalanceEvent(String currentCoin) {
		this.currentCoin = currentCoin;
	}

	public String getCurrentCoin() {
		return currentCoin;
	}
}
