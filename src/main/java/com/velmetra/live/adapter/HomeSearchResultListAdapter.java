/*
 * List adapter for anchor search results: the rows of the history list, with a
 * SearchResultViewHolder kept in each row's tag for HomeSearch to read the anchor back.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velmetra.live.R;
import com.velmetra.live.adapter.holder.SearchResultViewHolder;
import com.velmetra.live.entity.HomeAnchor;

import java.util.List;

public class HomeSearchResultListAdapter extends HomeHistoryListAdapter {

	public HomeSearchResultListAdapter(Context context, List<HomeAnchor> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_history_item, null);
			convertView.setTag(new SearchResultViewHolder(convertView));
		}
		return super.getView(position, convertView, parent);
	}
}
