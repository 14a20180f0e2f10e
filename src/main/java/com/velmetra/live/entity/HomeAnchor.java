package com.velmetra.live.entity;

/**
 * An anchor row of the history and search lists; livestatus "1" means live now.
 */
public class HomeAnchor {
	private String id;
	private String nick;
	private String livelogo;
	private String anchorlvl;
	private String livestatus;
	private String livename;

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public String getLivelogo() {
		return livelogo;
	}

	public String getAnchorlvl() {
		return anchorlvl;
	}

	public String getLivestatus() {
		return livestatus;
	}

	public String getLivename() {
		return livename;
	}
}
