/*
 * Holds the child views of one chat row, which has three parts: a system notice line, a common
 * text message, and a gift line with sender, middle text, receiver, icon and count. All lookups
 * run once in the constructor, and uid is stored beside them through its setter.
 */
package com.velmetra.live.adapter.holder;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;

public class MsgViewHolder {
	public TextView notice;
	public RelativeLayout common;
	public TextView msg;

	public LinearLayout giftContainer;
	public TextView sender;
	public TextView mid;
	public TextView receiver;
	public FrescoImageView giftIcon;
	public TextView num;

	private String uid;

	public MsgViewHolder(View convertView) {
		notice = (TextView) convertView.findViewById(R.id.system_notice);
		
		common = (RelativeLayout) convertView.findViewById(R.id.room_chat_msg_common);
		msg = (TextView) convertView.findViewById(R.id.common_chat_msg_item);
		// Lets clickable spans in the message text react to taps; msg is used right away, so the
		// layout must contain common_chat_msg_item or this line throws NullPointerException.
		msg.setMovementMethod(LinkMovementMethod.getInstance());
		// Fully transparent, so tapping a link span shows no highlight background.
		msg.setHighlightColor(Color.parseColor("#00000000"));

		giftContainer = (LinearLayout) convertView.findViewById(R.id.common_chat_gift_msg_item);
		sender = (TextView) convertView.findViewById(R.id.gift_sender);
		mid = (TextView) convertView.findViewById(R.id.mid_opera_text);
		receiver = (TextView) convertView.findViewById(R.id.gift_receiver);
		giftIcon = (FrescoImageView) convertView.findViewById(R.id.gift_icon);
		num = (TextView) convertView.findViewById(R.id.count_info);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
