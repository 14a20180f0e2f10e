/*
 * List adapter for a weekly fans ranking that recycles rows through a WeekFansViewHolder kept in
 * the row's tag. Each row gets a rank marker, avatar, nick, contribution value and wealth-level
 * icon. Rank and level arrive as strings and are parsed with fall-back defaults.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavio.adapter.PrivaVioBaseAdapter;
import com.velmetra.live.R;
import com.velmetra.live.adapter.holder.WeekFansViewHolder;
import com.velmetra.live.config.PrivaVioConfig;
import com.velmetra.live.entity.WeekFans;

import java.util.List;

@Deprecated
public class FansWeekTopAdapter extends PrivaVioBaseAdapter<WeekFans> {

	private LayoutInflater mInflater;

	public FansWeekTopAdapter(Context context, List<WeekFans> data) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		WeekFans item = data.get(position);
		if (item != null) {
			WeekFansViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fans_week_top_item, null);
				holder = new WeekFansViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (WeekFansViewHolder) (convertView.getTag());
			}

			// 100 is the no-rank default: an unparsable rank stays 100 and, like any rank of 100
			// or more, hides both the icon and the text.
			int rank = 100;
			try {
				rank = Integer.parseInt(item.getRank());
			} catch (NumberFormatException e) {
			}

			if (rank < 100) {
				// Ranks 1 to 3 get a medal image in place of the number: rank "2" shows
				// fans_rank_icon_no_2 with the text hidden, while rank "7" hides the icon and
				// shows "7".
				switch (rank) {
				case 1: {
					// Visibility is checked and reset because a recycled row may still carry the
					// state of an earlier rank.
					if (holder.rankIcon.getVisibility() == View.INVISIBLE) {
						holder.rankIcon.setVisibility(View.VISIBLE);
					}
					if (holder.rankText.getVisibility() == View.VISIBLE) {
						holder.rankText.setVisibility(View.INVISIBLE);
					}
					holder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_1);
					break;
				}
				case 2: {
					if (holder.rankIcon.getVisibility() == View.INVISIBLE) {
						holder.rankIcon.setVisibility(View.VISIBLE);
					}
					if (holder.rankText.getVisibility() == View.VISIBLE) {
						holder.rankText.setVisibility(View.INVISIBLE);
					}
					holder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_2);
					break;
				}
				case 3: {
					if (holder.rankIcon.getVisibility() == View.INVISIBLE) {
						holder.rankIcon.setVisibility(View.VISIBLE);
					}
					if (holder.rankText.getVisibility() == View.VISIBLE) {
						holder.rankText.setVisibility(View.INVISIBLE);
					}
					holder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_3);
					break;
				}
				default: {
					if (holder.rankIcon.getVisibility() == View.VISIBLE) {
						holder.rankIcon.setVisibility(View.INVISIBLE);
					}
					if (holder.rankText.getVisibility() == View.INVISIBLE) {
						holder.rankText.setVisibility(View.VISIBLE);
					}
					holder.rankText.setText("" + rank);
					break;
				}
				}
			} else {
				if (holder.rankIcon.getVisibility() == View.VISIBLE) {
					holder.rankIcon.setVisibility(View.INVISIBLE);
				}
				if (holder.rankText.getVisibility() == View.VISIBLE) {
					holder.rankText.setVisibility(View.INVISIBLE);
				}
			}

			// The item's avatar path is appended to a fixed upload base URL.
			holder.header.setImageURI(Uri.parse(context.getString(R.string.upload_host) + item.getAvatar()));
			holder.nick.setText(item.getNick());
			holder.fansRich.setText(item.getValue());

			// An unparsable level falls back to 0, the first icon.
			int richLv = 0;
			try {
				richLv = Integer.parseInt(item.getRichlvl());
			} catch (NumberFormatException e) {
			}

			// Levels above 34 are clamped to the last of the 35 icons, so level 50 uses index 34.
			if (richLv < 35) {
				holder.richIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[richLv]);
			} else {
				holder.richIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[34]);
			}
			view = convertView;
		}
		return view;
	}
}
