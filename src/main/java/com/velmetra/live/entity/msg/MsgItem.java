/*
 * Represents one row in the chat list, where an int type chooses how the row is drawn and each
 * constructor prepares the matching content. Text is turned into a styled CharSequence by the
 * emotion helpers at construction, so later reads only get the result. Gift and flower items keep
 * an icon and count instead, and notice items keep plain text. Fields a constructor does not set
 * keep their defaults: type COMMON_MSG, null references, num 0 and isPrivateFrom false.
 */
package com.velmetra.live.entity.msg;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.velmetra.live.emotion.EmotionManager;
import com.velmetra.live.emotion.EmotionWithSizeManager;

public class MsgItem {
	/**
	 * 其他
	 */
	public static final int COMMON_MSG = 17;
	/**
	 * The type codes are not contiguous: 17 to 19 and 39 to 40 here, then 21 to 25 and 33 to 38
	 * below, so a new code must not reuse any of these values.
	 */
	public static final int COMMON_MSG_FLOWER = 18;
	public static final int COMMON_MSG_GIFT = 19;
	public static final int COMMON_PRIVATE_MSG = 39;
	public static final int PRIVATE_MSG = 40;

	/**
	 * 通用系统消息
	 */
	public static final int SYSTEM_JOIN_MSG = 21;
	public static final int SYSTEM_LEAVE_MSG = 22;
	public static final int SYSTEM_MSG_STOP_LIVE = 23;
	public static final int SYSTEM_MSG_START_LIVE = 24;
	public static final int SYSTEM_MSG_ADD_MUTE = 25;
	public static final int SYSTEM_MSG_CANCEL_MUTE = 33;
	public static final int SYSTEM_MSG_MOVE_USER = 34;
	public static final int SYSTEM_MSG_FOR_ADMIN = 35;
	public static final int SYSTEM_MSG_CANCEL_ADMIN = 36;
	public static final int SYSTEM_MSG_ANCHOR_LVL = 37;
	public static final int SYSTEM_MSG_FLY_WORD = 38;

	/**
	 * Initialised here so constructors that take no type, such as the Context, user and text one,
	 * still yield COMMON_MSG.
	 */
	private int type = COMMON_MSG;

	private MsgFUser user;

	private MsgTUser toUser;

	private String icon; // 礼物、鲜花图标
	private int num; // 礼物、鲜花数量

	private CharSequence msg;

	private String notice;
	
	/**
	 * 收到私聊消息
	 */
	private boolean isPrivateFrom = false;
	
	/**
	 * msg holds the parsed, styled text rather than the raw msgStr, and both users are passed to
	 * the parser before being stored.
	 */
	public MsgItem(Context context, int type, String msgStr, MsgFUser user, MsgTUser toUser) {
		super();
		this.type = type;
		this.msg = EmotionManager.parseCommonMsg(context,user,toUser,msgStr);
		this.user = user;
		this.toUser = toUser;
	}
	

	/**
	 * Same as the five-argument constructor, but also records whether the message was received
	 * privately.
	 */
	public MsgItem(Context context, int type, String msgStr, MsgFUser user,MsgTUser toUser,boolean isPrivateFrom) {
		super();
		this.type = type;
		this.msg = EmotionManager.parseCommonMsg(context,user,toUser,msgStr);
		this.user = user;
		this.toUser = toUser;
		this.isPrivateFrom = isPrivateFrom;
	}

	public MsgItem(int type, MsgFUser user) {
		super();
		this.type = type;
		this.user = user;
	}

	public MsgItem(int type, MsgFUser user, MsgTUser toUser) {
		super();
		this.type = type;
		this.user = user;
		this.toUser = toUser;
	}

	/**
	 * Uses the parser overload without a recipient, so toUser stays null and type keeps its
	 * COMMON_MSG default.
	 */
	public MsgItem(Context context, MsgFUser user, String msgStr) {
		this.msg = EmotionManager.parseCommonMsg(context, user, msgStr);
		this.user = user;
	}

	/**
	 * Gift or flower form: no text is parsed, so msg stays null and the row is drawn from icon and
	 * num.
	 */
	public MsgItem(int type, MsgFUser user, MsgTUser toUser, String icon, int num) {
		super();
		this.type = type;
		this.user = user;
		this.icon = icon;
		this.num = num;
		this.toUser = toUser;
	}

	/**
	 * No recipient parameter exists here, so toUser keeps its null default.
	 */
	public MsgItem(int type, MsgFUser user, String icon, int num) {
		super();
		this.type = type;
		this.user = user;
		this.icon = icon;
		this.num = num;
		this.toUser = toUser;
	}

	/**
	 * 公共消息
	 * 
	 * @param msgStr
	 * @param size
	 * @param user
	 */
	public MsgItem(int type, String msgStr, float size, MsgFUser user, MsgTUser toUser) {
		super();
		this.type = type;
		// Parses the whole string, from 0 to msgStr.length(), with emotions drawn at the given
		// size; msgStr must not be null.
		this.msg = EmotionWithSizeManager.parseCharSequence(new SpannableStringBuilder(msgStr), 0, msgStr.length(), size);
		this.user = user;
		this.toUser = toUser;
	}

	public MsgItem(int type, String msgStr, MsgFUser user) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		this.type = type;
		// Only fly-word items get the sender's nickname and the 说： prefix, so nick A with text hi
		// becomes A说：hi; user must then be non-null.
		if(type == SYSTEM_MSG_FLY_WORD ){
			stringBuilder.append(user.getNick()).append("说：");
		}
		stringBuilder.append(msgStr);
		// The range spans the prefix too, so emotion codes anywhere in the combined text are
		// parsed.
		this.msg = EmotionManager.parseCharSequence(stringBuilder, 0, stringBuilder.length());
		this.user = user;
	}

	/**
	 * Notice items keep the text unparsed in notice and leave msg and user null.
	 */
	public MsgItem(int type, String notice) {
		super();
		this.type = type;
		this.notice = notice;
	}

	/**
	 * Only the parsed text is set: type stays COMMON_MSG and user stays null.
	 */
	public MsgItem(String msgStr) {
		this.msg = EmotionManager.parseCharSequence(new SpannableStringBuilder(msgStr), 0, msgStr.length());
	}

	public MsgFUser getUser() {
		return user;
	}

	public void setUser(MsgFUser user) {
		this.user = user;
	}

	public MsgTUser getToUser() {
		return toUser;
	}

	public void setToUser(MsgTUser toUser) {
		this.toUser = toUser;
	}

	public CharSequence getMsg() {
		return msg;
	}

	public void setMsg(CharSequence msg) {
		this.msg = msg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean isPrivateFrom() {
		return isPrivateFrom;
	}

	public void setPrivateFrom(boolean isPrivateFrom) {
		this.isPrivateFrom = isPrivateFrom;
	}


}
