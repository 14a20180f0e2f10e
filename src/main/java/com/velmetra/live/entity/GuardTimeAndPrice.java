package com.velmetra.live.entity;

/**
 * One guard option: month count, price, the viewer's balance (coin) and the expiry date.
 */
public class GuardTimeAndPrice {
	private int month;
	private int price;
	private String coin;
	private String expire;

	public int getMonth() {
		return month;
	}

	public int getPrice() {
		return price;
	}

	public String getCoin() {
		return coin;
	}

	public String getExpire() {
		return expire;
	}
}
