/*
 * List adapter for recently viewed anchors that recycles rows through a HistoryHolderView kept in
 * the row's tag. Each row shows the live logo, nick and star-level icon and hands the anchor to
 * the holder. The room link is shown only while the anchor is live.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.privavio.adapter.PrivaVioBaseAdapter;
import com.velmetra.live.R;
import com.velmetra.live.adapter.holder.HistoryHolderView;
import com.velmetra.live.config.PrivaVioConfig;
import com.velmetra.live.entity.HomeAnchor;

import java.util.List;

public class HomeHistoryListAdapter extends PrivaVioBaseAdapter<HomeAnchor> {

	public HomeHistoryListAdapter(Context context, List<HomeAnchor> data) {
		super(context, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeAnchor item = data.get(position);
		HistoryHolderView holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_history_item, null);
			holder = new HistoryHolderView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HistoryHolderView) (convertView.getTag());
		}

		holder.header.setImageURI(Uri.parse(context.getString(R.string.upload_host) + item.getLivelogo()));
		// Stores the anchor id in the avatar's tag so it can be read back from the view.
		holder.header.setTag(item.getId());
		holder.nick.setText(item.getNick());

		// An unparsable star level becomes 0, and levels above 40 are clamped to index 40 of
		// STAR_LV_ICONS, so level 55 shows the level-40 icon.
		int alv = 0;
		try {
			alv = Integer.parseInt(item.getAnchorlvl());
		} catch (NumberFormatException e) {
		}

		if (alv < 41) {
			holder.anchorLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[alv]);
		} else {
			holder.anchorLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[40]);
		}
		
		holder.setAnchor(item);
		// Live status "1" shows the room link; any other value hides it with GONE so it takes up
		// no space.
		if(item.getLivestatus().equals("1")) {
			if(holder.roomLink.getVisibility() == View.GONE) {
				holder.roomLink.setVisibility(View.VISIBLE);
			}
		} else {
			if(holder.roomLink.getVisibility() == View.VISIBLE) {
				holder.roomLink.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
