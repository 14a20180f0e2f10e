/*
 * Payload of a join message: the joining user plus the live online count. The count is held as a
 * String, not a number.
 */
package com.velmetra.live.entity.msg;

public class JoinMsgBody {
	private MsgFUser fuser;
	private String liveonlines;
	
	public MsgFUser getFuser() {
		return fuser;
	}
	public void setFuser(MsgFUser fuser) {
		this.fuser = fuser;
	}
	public String getLiveonlines() {
		return liveonlines;
	}
	public void setLiveonlines(String liveonlines) {
		this.liveonlines = liveonlines;
	}
	
}
