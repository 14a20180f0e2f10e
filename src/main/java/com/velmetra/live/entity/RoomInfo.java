package com.velmetra.live.entity;

import java.io.Serializable;

/**
 * Room entry data from enterroom (RoomModel.d), passed to the room as a Serializable extra.
 * rid is the anchor's id, ownerid the viewer's id, coin the viewer's balance.
 */
public class RoomInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String websocket;
	private String rid;
	private String livename;
	private String livestatus;
	private String ownerid;
	private String nick;
	private String avatar;
	private String flywordprice;
	private String broadcastprice;
	private String songprice;
	private long coin;

	public String getWebsocket() {
		return websocket;
	}

	public String getRid() {
		return rid;
	}

	public String getLivename() {
		return livename;
	}

	public String getLivestatus() {
		return livestatus;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getFlywordprice() {
		return flywordprice;
	}

	public String getBroadcastprice() {
		return broadcastprice;
	}

	public String getSongprice() {
		return songprice;
	}

	public long getCoin() {
		return coin;
	}
}
