/*
 * Reports a private chat change flagged by isAdd, carrying either a MsgItem or a plain text
 * string.
 */
package com.velmetra.live.eventbus;

import com.velmetra.live.entity.msg.MsgItem;

/**
 *	收到私密聊天的消息
 */
public class ReceivedPrivateMsgEvent {

	/**
	 * The true default never survives construction, because both constructors set isAdd, and
	 * whichever of item and msg the chosen constructor skips stays null.
	 */
	private boolean isAdd = true;
	private MsgItem item;
	private String msg;

	public ReceivedPrivateMsgEvent (boolean isAdd,MsgItem item){
		this.isAdd = isAdd;
		this.item = item;
	}

	public ReceivedPrivateMsgEvent (boolean isAdd,String msg){
		this.isAdd = isAdd;
		this.msg = msg;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean add) {
		isAdd = add;
	}

	public MsgItem getItem() {
		return item;
	}

	public void setItem(MsgItem item) {
		this.item = item;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
