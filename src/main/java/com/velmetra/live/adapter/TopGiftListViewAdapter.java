/*
 * Turns a list of TopGiftItem entries into rows for a list view, of two kinds. Header rows come
 * from bar items typed as anchor or user. Gift rows show the gift icon, avatar, nick, count and a
 * level icon. getView picks a branch for each item. Header views are marked by their view id, so a
 * recycled view is reused only when it is already the same header. Gift rows keep a
 * TopGiftViewHolder in their tag, and their level icon is sized from pixel dimensions worked out
 * once in the constructor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.adapter.PrivaVioBaseAdapter;
import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.adapter.holder.TopGiftViewHolder;
import com.velmetra.live.config.PrivaVioConfig;
import com.velmetra.live.entity.TopGiftItem;

import java.util.List;

public class TopGiftListViewAdapter extends PrivaVioBaseAdapter<TopGiftItem> {


	/**
	 * Item type codes compared with getItemType(); in a gift row, 1 selects the star-level icon
	 * and any other value selects the rich-level icon.
	 */
	public final static int TOP_ANCHOR = 1;
	public final static int TOP_USER = 2;

	private LayoutInflater mInflater;

	/**
	 * One params instance shared by every header view: full width and 35dp high.
	 */
	private AbsListView.LayoutParams params;
	private RelativeLayout.LayoutParams iconParam;

	/**
	 * Converts the header height and both level-icon sizes from dp to pixels once, so getView does
	 * no unit conversion per row.
	 */
	public TopGiftListViewAdapter(Context context, List<TopGiftItem> data) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
		
		params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				PrivaVioUtil.dip2px(context, 35));
		
		//获取显示配置
		richIconWidth = PrivaVioUtil.dip2px(context, 63);
		richIconHeight = PrivaVioUtil.dip2px(context, 22); 
		// Star icons are 31x25dp and rich icons 63x22dp; getView resets the size on each bind
		// because a recycled row may last have shown the other type.
		starIconWidth = PrivaVioUtil.dip2px(context, 31);
		starIconHeight = PrivaVioUtil.dip2px(context, 25);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopGiftItem item = data.get(position);
		// A null entry yields a null view rather than a placeholder row.
		if (item == null)
			return null;

		if (item.isBar() && item.getItemType() == TOP_ANCHOR) {
			// A recycled view is reused only if its id already marks it as the anchor header. A
			// gift row or the user header gets a fresh inflate instead, so the styled text is
			// built only once per header view.
			if (convertView == null
					|| convertView.getId() != R.id.top_category_anchor_gift) {
				convertView = mInflater.inflate(R.layout.top_category_view,
						null);
				convertView.setId(R.id.top_category_anchor_gift);

				SpannableStringBuilder style = new SpannableStringBuilder();
				style.append("主播榜：主播榜根据主播收到礼物数量排列");
				// Colors only the first three characters of the header text; the rest keeps the
				// layout's default color.
				style.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.first_text_424242)), 0, 3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView titleView = (TextView) convertView;
				titleView.setText(style);
				
				convertView.setLayoutParams(params);
			}
		} else if (item.isBar() && item.getItemType() == TOP_USER) {
			if (convertView == null
					|| convertView.getId() != R.id.top_category_user_gift) {
				convertView = mInflater.inflate(R.layout.top_category_view,
						null);
				convertView.setId(R.id.top_category_user_gift);
				
				SpannableStringBuilder style = new SpannableStringBuilder();
				style.append("富豪榜：富豪榜根据富豪送出礼物数量排列");
				style.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.first_text_424242)), 0, 3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView titleView = (TextView) convertView;
				titleView.setText(style);
				
				convertView.setLayoutParams(params);
			}
		} else {

			TopGiftViewHolder viewHolder = null;

			// Header views carry no TopGiftViewHolder in their tag, so a view with either header
			// id must be replaced rather than cast.
			if (convertView == null
					|| convertView.getId() == R.id.top_category_anchor_gift
					|| convertView.getId() == R.id.top_category_user_gift) {
				convertView = mInflater.inflate(R.layout.top_gift_list_item,
						null);
				viewHolder = new TopGiftViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TopGiftViewHolder) convertView.getTag();
			}

			viewHolder.setUid(item.getUid());
			// Gift icon and avatar paths are relative; they are appended to the upload host string
			// resource to form full URIs.
			Uri uri = Uri.parse(context.getString(R.string.upload_host) + item.getGicon());
			viewHolder.giftIcon.setImageURI(uri);
			
			uri = Uri.parse(context.getString(R.string.upload_host) + item.getAvatar());
			viewHolder.header.setImageURI(uri);
			viewHolder.nick.setText(item.getNick());
			viewHolder.userRich.setText(item.getValue()+"个");
			
			// 显示等级
			// Each row's level icon keeps its own LayoutParams, sized here for the row's type.
			iconParam = (RelativeLayout.LayoutParams) viewHolder.lvIcon.getLayoutParams();
			int lv;
			// Example: anchorlvl "12" shows STAR_LV_ICONS[12], "57" is capped to index 40, and a
			// non-numeric value falls back to 0.
			if (item.getItemType() == TOP_ANCHOR){//主播
				iconParam.height = starIconHeight;
				iconParam.width = starIconWidth;
				try {
					lv = Integer.parseInt(item.getAnchorlvl());
				} catch (NumberFormatException e) {
					lv = 0;
				}
				if (lv < 41) {
					viewHolder.lvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[lv]);
				} else {
					viewHolder.lvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[40]);
				}
			} else {//富豪
				// Rich levels cap at index 34, so "35" or above shows the last rich icon.
				iconParam.height = richIconHeight;
				iconParam.width = richIconWidth;
				try {
					lv = Integer.parseInt(item.getRichlvl());
				} catch (NumberFormatException e) {
					lv = 0;
				}
				if (lv < 35) {
					viewHolder.lvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[lv]);
				} else {
					viewHolder.lvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[34]);
				}
			}
			// Setting the params back on the view makes it apply the width and height changed
			// above.
			viewHolder.lvIcon.setLayoutParams(iconParam);
			
			// 设置分割线的显示
			if (data.size() > (position + 1) && data.get(position + 1).isBar()) {
				viewHolder.divider.setVisibility(View.GONE);
			} else {
				// Restores the divider that a recycled view may have had hidden for its previous
				// position.
				if (viewHolder.divider.getVisibility() == View.GONE) {
					viewHolder.divider.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	//相关设置的配置
	private int richIconWidth,richIconHeight,starIconWidth,starIconHeight;
	
}
