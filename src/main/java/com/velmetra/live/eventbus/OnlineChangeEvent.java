/*
 * Describes a change to an online user list. The change is coded by opera as init, add or delete,
 * and the event carries either one user or a whole list, depending on which constructor built it.
 */
package com.velmetra.live.eventbus;

import com.velmetra.live.entity.msg.MsgFUser;

import java.util.List;

/**
 * 在线变更事件<br>
 *
 */
public class OnlineChangeEvent {
	public  static final int OPERA_INIT = 0;
	public static final int OPERA_ADD= 1;
	public static final int OPERA_DEL = -1;

	/**
	 * The OPERA_ADD default never survives construction, because both constructors assign opera.
	 */
	private int opera = OPERA_ADD;
	private MsgFUser user;

	private List<MsgFUser> users;

	/**
	 * Leaves users null, so a reader has to choose getUser or getUsers to match this constructor.
	 */
	public OnlineChangeEvent(int opera, MsgFUser user){
		this.opera = opera;
		this.user = user;
	}

	public OnlineChangeEvent(int opera, List<MsgFUser> list){
		this.opera = opera;
		this.users = list;
	}

	public int getOpera() {
		return opera;
	}

	public void setOpera(int opera) {
		this.opera = opera;
	}

	public MsgFUser getUser() {
		return user;
	}

	public void setUser(MsgFUser user) {
		this.user = user;
	}

	public List<MsgFUser> getUsers() {
		return users;
	}

	public void setUsers(List<MsgFUser> users) {
		this.users = users;
	}
}
