package com.velmetra.live.entity.msg;

/**
 * A socket frame read for its type only; subclasses add their own data field.
 */
public class BaseMsg {
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
