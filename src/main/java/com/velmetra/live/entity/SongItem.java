package com.velmetra.live.entity;

/**
 * A song of the anchor's list, or a song order (ctime, uname, status "0"/"1"/"2").
 */
public class SongItem {
	private String id;
	private String name;
	private String author;
	private String ctime;
	private String uname;
	private String status;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getCtime() {
		return ctime;
	}

	public String getUname() {
		return uname;
	}

	public String getStatus() {
		return status;
	}
}
