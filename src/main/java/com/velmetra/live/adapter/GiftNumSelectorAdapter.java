/*
 * Adapter for the gift quantity picker; it holds its own list of GiftNumSelectorItem and treats a
 * null list as empty. Each row is a text label sized by one shared layout params object. The item
 * is stored in the row's tag so a click handler can read it back.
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
import com.velmetra.live.entity.GiftNumSelectorItem;

import java.util.List;

public class GiftNumSelectorAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Created on the first getView and reused for every row: full parent width, height 70 pixels.
	 */
	private AbsListView.LayoutParams params;

	private List<GiftNumSelectorItem> selectorItems;

	public GiftNumSelectorAdapter(Context context, List<GiftNumSelectorItem> selectorItems) {
		super();
		this.context = context;
		this.selectorItems = selectorItems;
	}

	@Override
	public int getCount() {
		return selectorItems != null ? selectorItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return selectorItems != null ? selectorItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (selectorItems != null) {
			GiftNumSelectorItem item = selectorItems.get(position);
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.main_room_gift_pan_num_selector_item, null);
			}

			if (params == null) {
				params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 70);
			}

			// Applied on every bind, so recycled rows also get the fixed height.
			convertView.setLayoutParams(params);

			TextView button = (TextView) (convertView.findViewById(R.id.selector_item));
			// A num of -1 means no count is shown: title "X" with num 10 reads "X(10)", and with
			// -1 just "X".
			if (item.getNum() != -1) {
				button.setText(item.getTitle() + "(" + item.getNum() + ")");
			} else {
				button.setText(item.getTitle());
			}
			convertView.setTag(item);
			view = convertView;
		}

		return view;
	}
}
