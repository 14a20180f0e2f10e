/*
 * Caches the five child views of one guard list row. Each view is looked up once by id from the
 * inflated row, so a list adapter can fill them directly each time the row is reused.
 */
package com.velmetra.live.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;

public class GuardHolderView {

	public FrescoImageView header;
	public TextView nick;
	public ImageView richIcon;
	public ImageView starIcon;
	public ImageView guardIcon;
	
	/**
	 * Each lookup is cast to the widget type the layout is expected to hold, and findViewById
	 * gives null for any id absent from convertView.
	 */
	public GuardHolderView(View convertView){
		header = (FrescoImageView) convertView.findViewById(R.id.guard_header);
		nick = (TextView) convertView.findViewById(R.id.guard_nick);
		richIcon = (ImageView) convertView.findViewById(R.id.guard_rich_lv_icon);
		starIcon = (ImageView) convertView.findViewById(R.id.guard_star_lv_icon);
		guardIcon = (ImageView) convertView.findViewById(R.id.guard_lv_icon);
	}
}
