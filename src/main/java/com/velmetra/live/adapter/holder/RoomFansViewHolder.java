/*
 * Caches the rank icon, rank text, avatar, nickname, rich value and rich level icon of one fans
 * row, looked up once from the inflated row. A uid is kept beside them; it starts null and only
 * setUid fills it.
 */
package com.velmetra.live.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;

public class RoomFansViewHolder {

	public ImageView rankIcon;
	public TextView rankText;
	public FrescoImageView header;
	public TextView nick;
	public TextView fansRich;
	public ImageView richIcon;

	/**
	 * Null until setUid is called, since the constructor takes no uid.
	 */
	private String uid;

	public RoomFansViewHolder(View convertView) {
		rankIcon = (ImageView) convertView.findViewById(R.id.rank_icon);
		rankText = (TextView) convertView.findViewById(R.id.rank_txt);
		header = (FrescoImageView) convertView.findViewById(R.id.fans_header);
		nick = (TextView) convertView.findViewById(R.id.fans_nick);
		fansRich = (TextView) convertView.findViewById(R.id.fans_rich_val);
		richIcon = (ImageView) convertView.findViewById(R.id.rich_lv_icon);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
