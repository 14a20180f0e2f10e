/*
 * Adapter for the list of gift recipients; it shows each GiftTagSelectorItem's nick and stores the
 * item in the row's tag for the click handler. A null list counts as empty, and addItem appends an
 * entry and refreshes the list.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmetra.live.R;
import com.velmetra.live.entity.GiftTagSelectorItem;

import java.util.List;

public class GiftTagSelectorAdapter extends BaseAdapter {
	
	private Context context;

	private List<GiftTagSelectorItem> selectorItems;
	
	private AbsListView.LayoutParams params;
	
	public GiftTagSelectorAdapter(Context context, List<GiftTagSelectorItem> selectorItems) {
		super();
		this.context = context;
		this.selectorItems = selectorItems;
	}

	@Override
	public int getCount() {
		return selectorItems != null ? selectorItems.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return selectorItems != null ? selectorItems.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (selectorItems != null) {
			GiftTagSelectorItem item = selectorItems.get(position);
			if (params == null) {
				params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 70);
			}
			
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.main_room_gift_pan_tag_selector_item, null);
				// Layout params are attached only when a row is first inflated, giving it full
				// width and a height of 70 pixels that recycled rows keep.
				convertView.setLayoutParams(params);
			}
			
			TextView button = (TextView) (convertView.findViewById(R.id.tag_selector_item));
			button.setText(item.getNick());
			convertView.setTag(item);
			view = convertView;
		}
		return view;
	}

	public void addItem(GiftTagSelectorItem item) {
		// Needs a non-null list, since the null checks used elsewhere are not made here;
		// notifyDataSetChanged makes the attached list view redraw with the new entry.
		selectorItems.add(item);
		notifyDataSetChanged();
	}
}
