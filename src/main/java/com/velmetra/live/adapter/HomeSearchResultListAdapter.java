/*
 * List adapter for anchor search results, recycling rows through a SearchResultViewHolder kept in
 * the row's tag. Each row shows the live logo, nick and star-level icon; the room link only while
 * the anchor is live.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.privavio.adapter.PrivaVioBaseAdapter;
import com.velmetra.live.R;
import com.velmetra.live.adapter.holder.SearchResultViewHolder;
import com.velmetra.live.config.PrivaVioConfig;
import com.velmetra.live.entity.HomeAnchor;

import java.util.List;

public class HomeSearchResultListAdapter extends PrivaVioBaseAdapter<HomeAnchor> {

	public HomeSearchResultListAdapter(Context context, List<HomeAnchor> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeAnchor item = data.get(position);
		SearchResultViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_history_item, null);
			holder = new SearchResultViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SearchResultViewHolder) convertView.getTag();
		}

		holder.header.setImageURI(Uri.parse("http://www.image-host.example/upload/" + item.getLivelogo()));
		holder.nick.setText(item.getNick());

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
		if ("1".equals(item.getLivestatus())) {
			holder.roomLink.setVisibility(View.VISIBLE);
		} else {
			holder.roomLink.setVisibility(View.GONE);
		}
		return convertView;
	}
}
