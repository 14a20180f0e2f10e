/*
 * Builds the rows of a wealth ranking list from TopRichItem entries, mixing header rows for the
 * day, week and month sections with ranked user rows. Header views are told apart by their view
 * id, so recycling reuses only a view already showing the same header. Ranked rows keep a
 * TopRichViewHolder in their tag. For a user row, getView fills in the rank, avatar, nick, value
 * and rich-level icon, then hides the divider when the next item is a header.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.privavio.adapter.PrivaVioBaseAdapter;
import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.adapter.holder.TopRichViewHolder;
import com.velmetra.live.config.PrivaVioConfig;
import com.velmetra.live.entity.TopRichItem;

import java.util.List;

public class TopRichListViewAdapter extends PrivaVioBaseAdapter<TopRichItem> {

	/**
	 * Section codes compared with getItemType() on bar items; a bar item with any other code falls
	 * through to the user-row branch.
	 */
	public final static int TOP_DAY = 1;
	public final static int TOP_WEEK = 2;
	public final static int TOP_MONTH = 3;

	private LayoutInflater mInflater;

	/**
	 * Full-width, 35dp-high params shared by all header views.
	 */
	private AbsListView.LayoutParams params;

	public TopRichListViewAdapter(Context context, List<TopRichItem> data) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
		
		params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				PrivaVioUtil.dip2px(context, 35));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopRichItem item = data.get(position);
		// A null entry yields a null view rather than a row.
		if (item == null)
			return null;

		if (item.isBar() && item.getItemType() == TOP_DAY) {
			// The view id doubles as a marker: a recycled view is kept only when it is already the
			// day header. Otherwise a fresh header is inflated and styled once.
			if (convertView == null
					|| convertView.getId() != R.id.top_category_day) {
				convertView = mInflater.inflate(R.layout.top_category_view,
						null);
				convertView.setId(R.id.top_category_day);

				SpannableStringBuilder style = new SpannableStringBuilder();
				style.append("日榜：富豪榜根据用户一日消费额度排列");
				// Colors the first three characters of the header text, leaving the rest in the
				// layout's default color.
				style.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.first_text_424242)), 0, 3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView titleView = (TextView) convertView;
				titleView.setText(style);
				
				convertView.setLayoutParams(params);
			} 
		} else if (item.isBar() && item.getItemType() == TOP_WEEK) {
			if (convertView == null
					|| convertView.getId() != R.id.top_category_week) {
				convertView = mInflater.inflate(R.layout.top_category_view,
						null);
				convertView.setId(R.id.top_category_week);
				
				SpannableStringBuilder style = new SpannableStringBuilder();
				style.append("周榜：富豪榜根据用户一周消费额度排列");
				style.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.first_text_424242)), 0, 3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView titleView = (TextView) convertView;
				titleView.setText(style);
				
				convertView.setLayoutParams(params);
			}
			
		} else if (item.isBar() && item.getItemType() == TOP_MONTH) {
			if (convertView == null
					|| convertView.getId() != R.id.top_category_month) {
				convertView = mInflater.inflate(R.layout.top_category_view,
						null);
				convertView.setId(R.id.top_category_month);
				
				SpannableStringBuilder style = new SpannableStringBuilder();
				style.append("月榜：富豪榜根据用户一月消费额度排列");
				style.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.first_text_424242)), 0, 3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView titleView = (TextView) convertView;
				titleView.setText(style);
			}
			// For the month header the params are applied on every call, whether the view was
			// reused or newly inflated.
			convertView.setLayoutParams(params);
		} else {

			TopRichViewHolder viewHolder = null;

			// Header views hold no TopRichViewHolder, so any view with one of the three header ids
			// is replaced before the tag is read.
			if (convertView == null
					|| convertView.getId() == R.id.top_category_day
					|| convertView.getId() == R.id.top_category_week
					|| convertView.getId() == R.id.top_category_month) {
				convertView = mInflater.inflate(R.layout.top_rich_list_item,
						null);
				viewHolder = new TopRichViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TopRichViewHolder) convertView.getTag();
			}

			viewHolder.setUid(item.getUid());

			// set rank
			int rank;
			// A rank that does not parse becomes 100, which takes the branch that hides both the
			// medal icon and the rank text.
			try{
				rank = Integer.parseInt(item.getRank());
			} catch (NumberFormatException e) {
				rank = 100;
			}
			// Ranks 1 to 3 show a medal image instead of text. Other ranks below 100 show the
			// number, so "7" is shown as 7. A rank of 100 or more shows neither.
			if(rank < 100){
				switch (rank) {
				case 1:
					// Visibility is changed only when it differs; a recycled row may come from
					// another rank case, so both views are set each time.
					if (viewHolder.rankIcon.getVisibility() == View.INVISIBLE) {
						viewHolder.rankIcon.setVisibility(View.VISIBLE);
					}
					if (viewHolder.rankText.getVisibility() == View.VISIBLE) {
						viewHolder.rankText.setVisibility(View.INVISIBLE);
					}
					viewHolder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_1);
					break;
				case 2:
					if (viewHolder.rankIcon.getVisibility() == View.INVISIBLE) {
						viewHolder.rankIcon.setVisibility(View.VISIBLE);
					}
					if (viewHolder.rankText.getVisibility() == View.VISIBLE) {
						viewHolder.rankText.setVisibility(View.INVISIBLE);
					}
					viewHolder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_2);
					break;
				case 3:
					if (viewHolder.rankIcon.getVisibility() == View.INVISIBLE) {
						viewHolder.rankIcon.setVisibility(View.VISIBLE);
					}
					if (viewHolder.rankText.getVisibility() == View.VISIBLE) {
						viewHolder.rankText.setVisibility(View.INVISIBLE);
					}
					viewHolder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_3);
					break;
				// Covers ranks 0 and below as well as 4 to 99; each shows as plain text.
				default:
					if (viewHolder.rankIcon.getVisibility() == View.VISIBLE) {
						viewHolder.rankIcon.setVisibility(View.INVISIBLE);
					}
					if (viewHolder.rankText.getVisibility() == View.INVISIBLE) {
						viewHolder.rankText.setVisibility(View.VISIBLE);
					}

					viewHolder.rankText.setText(rank + "");
					break;
				}
			}else{
				if (viewHolder.rankIcon.getVisibility() == View.VISIBLE) {
					viewHolder.rankIcon.setVisibility(View.INVISIBLE);
				}
				if (viewHolder.rankText.getVisibility() == View.VISIBLE) {
					viewHolder.rankText.setVisibility(View.INVISIBLE);
				}
			}

			Uri uri = Uri.parse(context.getString(R.string.upload_host) + item.getAvatar());
			viewHolder.header.setImageURI(uri);
			viewHolder.nick.setText(item.getNick());
			// The value string is shown as is, with no unit or formatting added.
			viewHolder.fansRich.setText(item.getValue());
			// 显示等级
			int lv;
			// A non-numeric rich level falls back to 0. Levels of 35 or more are capped to index
			// 34, so "50" shows RICH_LV_ICONS[34].
			try {
				lv = Integer.parseInt(item.getRichlvl());
			} catch (NumberFormatException e) {
				lv = 0;
			}
			if (lv < 35) {
				viewHolder.richIcon.setImageResource(
						PrivaVioConfig.RICH_LV_ICONS[lv]);
			} else {
				viewHolder.richIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[34]);
			}

			// 设置分割线的显示
			if (data.size() > (position + 1) && data.get(position + 1).isBar()) {
				viewHolder.divider.setVisibility(View.GONE);
			} else {
				// Restores the divider that a recycled row may have had hidden at its previous
				// position.
				if (viewHolder.divider.getVisibility() == View.GONE) {
					viewHolder.divider.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}
}
