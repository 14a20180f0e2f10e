/*
 * Renders a ranking list that mixes header bars with anchor rows. A header bar is a day, week or
 * month category title, chosen by the item's type. Each header view is marked with a view id
 * naming its category, so a recycled view is reused only for the same kind of row. Anchor rows use
 * a TopRichViewHolder tag and show a rank icon or rank number, avatar, nick, value and a
 * star-level icon. A row's divider is hidden when the next item is a bar.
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

public class TopAnchorListViewAdapter extends PrivaVioBaseAdapter<TopRichItem> {

	/**
	 * These values are compared with TopRichItem.getItemType() to pick which category bar to draw.
	 */
	public static final int TOP_DAY = 1;
	public static final int TOP_WEEK = 2;
	public static final int TOP_MONTH = 3;

	private LayoutInflater mInflater;
	private AbsListView.LayoutParams params;
	
	public TopAnchorListViewAdapter(Context context, List<TopRichItem> data) {
		super(context, data);
		this.mInflater = LayoutInflater.from(context);
		// Fixed-height params of 35 dp for header bars, shared by every bar view.
		this.params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PrivaVioUtil.dip2px(context, 35));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopRichItem item = data.get(position);
		TopRichViewHolder holder;

		if(item==null){
			return null;
		}
		

		if(item.isBar() && item.getItemType()==TOP_DAY){
			// A recycled view is reused only if it already carries this bar's id. Anything else is
			// re-inflated, and the id set on it marks it for later reuse.
			if(convertView==null || convertView.getId()!=R.id.top_category_day){
				convertView = mInflater.inflate(R.layout.top_category_view, null);
				convertView.setId(R.id.top_category_day);

				SpannableStringBuilder title = new SpannableStringBuilder();
				title.append("日榜：明星榜根据用户一日收获额度排列");
				// The span colours the first three characters, which are the category label and
				// its colon.
				title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.first_text_424242)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)convertView).setText(title);
				convertView.setLayoutParams(params);
			}
		}else if(item.isBar() && item.getItemType()==TOP_WEEK){
			if(convertView==null || convertView.getId()!=R.id.top_category_week){
				convertView = mInflater.inflate(R.layout.top_category_view, null);
				convertView.setId(R.id.top_category_week);

				SpannableStringBuilder title = new SpannableStringBuilder();
				title.append("周榜：明星榜根据用户一周收获额度排列");
				title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.first_text_424242)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)convertView).setText(title);
				convertView.setLayoutParams(params); 
			}
		}else if(item.isBar() && item.getItemType()==TOP_MONTH){
			if(convertView==null || convertView.getId()!=R.id.top_category_month){
				convertView = mInflater.inflate(R.layout.top_category_view, null);
				convertView.setId(R.id.top_category_month);

				SpannableStringBuilder title = new SpannableStringBuilder();
				title.append("月榜：明星榜根据用户一月收获额度排列");
				title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.first_text_424242)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)convertView).setText(title);
			}
			// Unlike the day and week bars, the month bar gets its layout params on every bind,
			// not just when it is inflated.
			convertView.setLayoutParams(params); 
		}else{ 
			
			// Header views carry no holder tag, so any view with a header id must be re-inflated
			// before it is used as an anchor row.
			if(convertView==null || convertView.getId()==R.id.top_category_day || convertView.getId()==R.id.top_category_week || convertView.getId()==R.id.top_category_month){
				convertView = mInflater.inflate(R.layout.top_anchor_list_item, null);
				holder = new TopRichViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (TopRichViewHolder)convertView.getTag();
			}
			
			holder.setUid(item.getUid());
			
			// An unparsable rank falls back to 100, which hides both the rank icon and the rank
			// text.
			int rank = 100;
			try{
				rank = Integer.parseInt(item.getRank());
			}catch(NumberFormatException e){
				rank = 100;
			}
			
			// Ranks 1 to 3 show medal icons. Any other rank below 100, including 0 or negatives,
			// shows as text, and 100 or above shows nothing.
			if(rank<100){
				switch(rank){
					case 1 :
						if(holder.rankIcon.getVisibility()==View.INVISIBLE){
							holder.rankIcon.setVisibility(View.VISIBLE);
						}
						if(holder.rankText.getVisibility()==View.VISIBLE){
							holder.rankText.setVisibility(View.INVISIBLE);
						}
						holder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_1);
						break;
					case 2 :
						if(holder.rankIcon.getVisibility()==View.INVISIBLE){
							holder.rankIcon.setVisibility(View.VISIBLE);
						}
						if(holder.rankText.getVisibility()==View.VISIBLE){
							holder.rankText.setVisibility(View.INVISIBLE);
						}
						holder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_2);
						break;
					case 3 :
						if(holder.rankIcon.getVisibility()==View.INVISIBLE){
							holder.rankIcon.setVisibility(View.VISIBLE);
						}
						if(holder.rankText.getVisibility()==View.VISIBLE){
							holder.rankText.setVisibility(View.INVISIBLE);
						}
						holder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_3);
						break;
					default :
						if(holder.rankIcon.getVisibility()==View.VISIBLE){
							holder.rankIcon.setVisibility(View.INVISIBLE);
						}
						if(holder.rankText.getVisibility()==View.INVISIBLE){
							holder.rankText.setVisibility(View.VISIBLE);
						}
						holder.rankText.setText(rank+"");
				}
			}else{
				if(holder.rankIcon.getVisibility()==View.VISIBLE){
					holder.rankIcon.setVisibility(View.INVISIBLE);
				}
				if(holder.rankText.getVisibility()==View.VISIBLE){
					holder.rankText.setVisibility(View.INVISIBLE);
				}
			}
			
			holder.header.setImageURI(Uri.parse(context.getString(R.string.upload_host)+item.getAvatar()));
			holder.nick.setText(item.getNick());
			holder.fansRich.setText(item.getValue());

			int starLv = 0;
			try{
				starLv = Integer.parseInt(item.getAnchorlvl());
			}catch(NumberFormatException e){
				starLv = 0;
			}
			// Star levels above 40 are clamped to the last icon, index 40.
			if(starLv<41){
				holder.richIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[starLv]);
			}else{
				holder.richIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[40]);
			}
			
			// The divider is hidden when the next item is a bar. The last item has no next item,
			// so its divider is shown; for example, position 4 in a list of 5 shows it.
			if(data.size()>(position+1) && data.get(position+1).isBar()){
				holder.divider.setVisibility(View.GONE);
			}else{
				if(holder.divider.getVisibility()==View.GONE){
					holder.divider.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		return convertView;
	}

}
