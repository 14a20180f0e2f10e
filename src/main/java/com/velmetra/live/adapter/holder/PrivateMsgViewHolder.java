/*
 * Holds the single text view of a private message row, set up so link spans in it respond to taps
 * with no visible highlight, plus a uid set through its setter.
 */
package com.velmetra.live.adapter.holder;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.velmetra.live.R;

public class PrivateMsgViewHolder {

	public TextView msg;

	private String uid;

	public PrivateMsgViewHolder(View convertView) {
		// msg is used on the next line, so this id must exist in the row layout.
		msg = (TextView) convertView.findViewById(R.id.private_msg_list_item_txt);
		msg.setMovementMethod(LinkMovementMethod.getInstance());
		msg.setHighlightColor(Color.parseColor("#00000000"));
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
