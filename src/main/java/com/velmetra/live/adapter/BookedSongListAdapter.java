/*
 * List adapter for booked songs showing the name, creation time, requesting user's nick and a
 * status label whose colour marks whether the request still needs handling.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavio.adapter.PrivaVioBaseAdapter;
import com.velmetra.live.R;
import com.velmetra.live.entity.SongItem;

import java.util.List;

public class BookedSongListAdapter extends PrivaVioBaseAdapter<SongItem> {

	private LayoutInflater mInflater;
	
	/**
	 * HANDLED_COLOR is the grey used for handled requests and PENDING_COLOR the orange accent for
	 * pending ones.
	 */
	private static final int HANDLED_COLOR = Color.parseColor("#ff525252");

	private static final int PENDING_COLOR = Color.parseColor("#ffFF582B");
	
	private String anchorId;

	public BookedSongListAdapter(Context context, List<SongItem> data, String anchorId) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
		this.anchorId = anchorId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		SongItem item = data.get(position);
		if (item != null) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.booked_anchor_song_list_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.song_name);
			name.setText(item.getName());

			TextView author = (TextView) convertView.findViewById(R.id.song_author);
			// The view with id song_author shows the booking's ctime, not the author.
			author.setText(item.getCtime());

			TextView user = (TextView) convertView.findViewById(R.id.user_nick);
			user.setText(item.getUname());

			TextView resultInfo = (TextView) convertView.findViewById(R.id.state_info);
			// Status "0" shows 未处理 in PENDING_COLOR, while "1" shows 已同意 and "2" shows 已拒绝 in
			// HANDLED_COLOR; a null or empty status leaves the label untouched.
			if(item.getStatus() != null && !item.getStatus().equals("")) {
				switch(item.getStatus()) {
				case "0": {
					resultInfo.setText("未处理");
					resultInfo.setTextColor(PENDING_COLOR);
					break;
				}
				case "1": {
					resultInfo.setText("已同意");
					resultInfo.setTextColor(HANDLED_COLOR);
					break;
				}
				case "2": {
					resultInfo.setText("已拒绝");
					resultInfo.setTextColor(HANDLED_COLOR);
				}
				}
			}
			view = convertView;
		}
		return view;
	}
}
