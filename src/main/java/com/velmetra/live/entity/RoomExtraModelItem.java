/*
 * Immutable pair of a function id and the name shown for one grid entry.
 */
package com.velmetra.live.entity;

/**
 * An entry of the room's "more" grid.
 */
public class RoomExtraModelItem {
	private int functionId;
	private String modelName;

	public RoomExtraModelItem(int functionId, String modelName) {
		this.functionId = functionId;
		this.modelName = modelName;
	}

	public int getFunctionId() {
		return functionId;
	}

	public String getModelName() {
		return modelName;
	}
}
