package com.velmetra.live.adapter.holder;

import android.view.View;

/**
 * A search result row: the history row's views and the anchor bound to it, read back on click.
 */
public class SearchResultViewHolder extends HistoryHolderView {

	public SearchResultViewHolder(View convertView) {
		super(convertView);
	}
}
