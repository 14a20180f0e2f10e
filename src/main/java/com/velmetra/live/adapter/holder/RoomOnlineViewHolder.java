/*
 * Caches the avatar, nickname, rich, vip and guard level icons and role icon of one online user
 * row. The user's uid is taken at construction, so the holder is tied to a user before any view is
 * filled.
 */
package com.velmetra.live.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;

public class RoomOnlineViewHolder {

	public FrescoImageView header;
	public TextView nick;
	public ImageView richLvIcon;
	public ImageView vipLvIcon;
	public ImageView guardLvIcon;
	public ImageView roleIcon;

	private String uid;

	/**
	 * Unlike the other holders here, the uid comes in as an argument and is stored before the view
	 * lookups; setUid can still replace it later.
	 */
	public RoomOnlineViewHolder(String uid, View convertView) {
		this.uid = uid;
		header = (FrescoImageView) convertView.findViewById(R.id.online_user_header);
		nick = (TextView) convertView.findViewById(R.id.online_user_nick);
		richLvIcon = (ImageView) convertView.findViewById(R.id.rich_level_icon);
		vipLvIcon = (ImageView) convertView.findViewById(R.id.vip_level_icon);
		guardLvIcon = (ImageView) convertView.findViewById(R.id.guard_level_icon);
		roleIcon = (ImageView) convertView.findViewById(R.id.online_user_role_icon);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
