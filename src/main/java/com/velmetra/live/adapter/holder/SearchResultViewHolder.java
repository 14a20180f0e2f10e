package com.velmetra.live.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;
import com.velmetra.live.entity.HomeAnchor;

/**
 * Caches a search result row's views and carries the anchor bound to it, read back on click.
 */
public class SearchResultViewHolder {

	public FrescoImageView header;
	public TextView nick;
	public TextView roomLink;
	public ImageView anchorLvIcon;

	private HomeAnchor anchor;

	public SearchResultViewHolder(View convertView) {
		header = (FrescoImageView) convertView.findViewById(R.id.anchor_header);
		nick = (TextView) convertView.findViewById(R.id.nick);
		anchorLvIcon = (ImageView) convertView.findViewById(R.id.anchor_lvl_icon);
		roomLink = (TextView) convertView.findViewById(R.id.room_linker_btn);
	}

	public HomeAnchor getAnchor() {
		return anchor;
	}

	public void setAnchor(HomeAnchor anchor) {
		this.anchor = anchor;
	}
}
