/*
 * Caches the views of one top rich row: rank icon and text, avatar, nickname, rich value, rich
 * level icon and a divider. The uid is set through setUid and starts null.
 */
package com.velmetra.live.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;

public class TopRichViewHolder {
	
	public ImageView rankIcon;
	public TextView rankText;
	public FrescoImageView header;
	public TextView nick;
	/**
	 * Bound to user_rich_val here, while the fans holders bind the field of this name to
	 * fans_rich_val, so the row layouts must use these ids.
	 */
	public TextView fansRich;
	public ImageView richIcon;
	public View divider;
	
	private String uid;
	
	public TopRichViewHolder(View convertView) {
		rankIcon = (ImageView) convertView.findViewById(R.id.rank_icon);
		rankText = (TextView) convertView.findViewById(R.id.rank_txt);
		header = (FrescoImageView) convertView.findViewById(R.id.user_header);
		nick = (TextView) convertView.findViewById(R.id.user_nick);
		fansRich = (TextView) convertView.findViewById(R.id.user_rich_val);
		richIcon = (ImageView) convertView.findViewById(R.id.rich_lv_icon);
		divider = (View) convertView.findViewById(R.id.divider);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
