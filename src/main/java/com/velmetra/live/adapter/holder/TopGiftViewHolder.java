/*
 * Caches the views of one top gift row: gift icon, avatar, level icon, nickname, rich value and a
 * divider view. The uid field starts null and is set through setUid.
 */
package com.velmetra.live.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;

public class TopGiftViewHolder {

	public FrescoImageView giftIcon;
	public FrescoImageView header;
	public ImageView lvIcon;
	public TextView nick;
	public TextView userRich;
	public View divider;
	
	private String uid;
	
	public TopGiftViewHolder(View convertView){
		giftIcon = (FrescoImageView) convertView.findViewById(R.id.gift_icon);
		header = (FrescoImageView) convertView.findViewById(R.id.user_header);
		nick = (TextView) convertView.findViewById(R.id.user_nick);
		userRich = (TextView) convertView.findViewById(R.id.user_rich_val);
		lvIcon = (ImageView) convertView.findViewById(R.id.user_lv_icon);
		// Looked up as a plain View, so any widget type in the layout fits this field.
		divider = (View) convertView.findViewById(R.id.divider);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
