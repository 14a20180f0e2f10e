/*
 * Binds online room users to list rows, showing avatar, nick, a role badge, a level icon, VIP and
 * guard icons. Views are recycled through a RoomOnlineViewHolder stored as the row tag. Each call
 * rebinds the holder's uid and resets every icon's visibility, so leftover state from a recycled
 * row is overwritten. Level strings are parsed to ints, with 0 as the fallback. Tapping a
 * non-guest avatar posts a UserHeaderClickedEvent carrying that user's id on the default EventBus.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmetra.live.R;
import com.velmetra.live.adapter.holder.RoomOnlineViewHolder;
import com.velmetra.live.config.PrivaVioConfig;
import com.velmetra.live.entity.msg.MsgFUser;
import com.velmetra.live.eventbus.UserHeaderClickedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RoomOnlineAdapter extends BaseAdapter {

	private Context context;
	private List<MsgFUser> users = new ArrayList<MsgFUser>();
	private String anchorId;
	
	public RoomOnlineAdapter(Context context, List<MsgFUser> list, String anchorId){
		this.context = context;
		this.users = list;
		this.anchorId = anchorId;
	}
	
	@Override
	public int getCount() {
		return this.users.size();
	}

	@Override
	public Object getItem(int position) {
		return this.users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgFUser item = this.users.get(position);
		// A null entry in the list produces a null row view.
		if(item==null){
			return null;
		}
		RoomOnlineViewHolder viewHolder;

		// New rows get a holder built with the user's id. Recycled rows keep their holder, and
		// only its uid is updated to the new user.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.main_room_online_item, null);
			viewHolder = new RoomOnlineViewHolder(item.getId(), convertView);
			convertView.setTag(viewHolder);	
		}else{
			viewHolder = (RoomOnlineViewHolder)convertView.getTag();
			viewHolder.setUid(item.getId());
		}
		
		// The avatar URI is the upload_host string resource with the user's avatar path appended.
		viewHolder.header.setImageURI(Uri.parse(context.getString(R.string.upload_host)+item.getAvatar()));

		// A null login type throws here and is caught, so such users, like guests, get no avatar
		// click listener.
		try{
			if(item.getLogintype().equals("guest")){
				viewHolder.header.setOnClickListener(null);
			}else{
				viewHolder.header.setOnClickListener(new ItemClickListener(item));
			}
		}catch(NullPointerException e){
			viewHolder.header.setOnClickListener(null);
		}
		viewHolder.nick.setText(item.getNick());
		
		// Integer.parseInt throws NumberFormatException for null or non-numeric text, so a missing
		// level stays 0.
		int rich = 0;
		try{
			rich = Integer.parseInt(item.getRichlvl());
		}catch(NumberFormatException e){
		}
		
		int vip = 0;
		try{
			vip = Integer.parseInt(item.getViplvl());
		}catch(NumberFormatException e){
			
		}
		
		int guard = 0;
		try{
			guard = Integer.parseInt(item.getGuardlvl());
		}catch(NumberFormatException e){
			
		}
		
		// The anchor check runs before the admin check, so an anchor who is also an admin shows
		// the anchor badge. Only admin equal to "1" counts as admin.
		if(item.getId().equals(this.anchorId)){
			if(viewHolder.roleIcon.getVisibility()==View.GONE){
				viewHolder.roleIcon.setVisibility(View.VISIBLE);
			}
			viewHolder.roleIcon.setImageResource(R.mipmap.online_user_role_icon_anchor);
		}else if(item.getAdmin()!=null && item.getAdmin().equals("1")){
			if(viewHolder.roleIcon.getVisibility()==View.GONE){
				viewHolder.roleIcon.setVisibility(View.VISIBLE);
			}
			viewHolder.roleIcon.setImageResource(R.mipmap.online_user_role_icon_admin);
		}else{
			if(viewHolder.roleIcon.getVisibility()==View.VISIBLE){
				viewHolder.roleIcon.setVisibility(View.GONE);
			}
		}
		
		// The anchor row shows a star-level icon instead of a rich-level icon. Levels of 41 and
		// above use index 40; for example, 45 shows STAR_LV_ICONS[40].
		if(item.getId().equals(this.anchorId)){
			int anchorlvl = 0;
			try{
				anchorlvl = Integer.parseInt(item.getAnchorlvl());
			}catch(NumberFormatException e){
				anchorlvl = 0;
			}
			if(anchorlvl<41){
				viewHolder.richLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[anchorlvl]);
			}else{
				viewHolder.richLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[40]);
			}
		}else{
			// Rich levels of 35 and above use the last rich icon, index 34.
			if(rich<35){
				viewHolder.richLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[rich]);
			}else{
				viewHolder.richLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[34]);
			}
		}
		

		if(vip==0){
			viewHolder.vipLvIcon.setVisibility(View.GONE);
		}else{
			if(viewHolder.vipLvIcon.getVisibility()==View.GONE){
				viewHolder.vipLvIcon.setVisibility(View.VISIBLE);
			}
			
			// Only VIP levels 1 to 7 have icons; any other level hides the icon.
			switch(vip){
				case 1 :
					viewHolder.vipLvIcon.setImageResource(R.mipmap.vip_level_icon_1);
					break;
				case 2 :
					viewHolder.vipLvIcon.setImageResource(R.mipmap.vip_level_icon_2);
					break;
				case 3 :
					viewHolder.vipLvIcon.setImageResource(R.mipmap.vip_level_icon_3);
					break;
				case 4 :
					viewHolder.vipLvIcon.setImageResource(R.mipmap.vip_level_icon_4);
					break;
				case 5 :
					viewHolder.vipLvIcon.setImageResource(R.mipmap.vip_level_icon_5);
					break;
				case 6 :
					viewHolder.vipLvIcon.setImageResource(R.mipmap.vip_level_icon_6);
					break;
				case 7 :
					viewHolder.vipLvIcon.setImageResource(R.mipmap.vip_level_icon_7);
					break;
				default:
					viewHolder.vipLvIcon.setVisibility(View.GONE);
					break;
			}
		}
		
		// Guard levels 1 to 7 have icons. Level 0, or any other value, hides the guard icon.
		if(guard==0){
			viewHolder.guardLvIcon.setVisibility(View.GONE);
		}else{
			if(viewHolder.guardLvIcon.getVisibility()==View.GONE){
				viewHolder.guardLvIcon.setVisibility(View.VISIBLE);
			}
			
			switch(guard){
				case 1 :
					viewHolder.guardLvIcon.setImageResource(R.mipmap.room_guard_lvl_1);
					break;
				case 2 :
					viewHolder.guardLvIcon.setImageResource(R.mipmap.room_guard_lvl_2);
					break;
				case 3 :
					viewHolder.guardLvIcon.setImageResource(R.mipmap.room_guard_lvl_3);
					break;
				case 4 :
					viewHolder.guardLvIcon.setImageResource(R.mipmap.room_guard_lvl_4);
					break;
				case 5 :
					viewHolder.guardLvIcon.setImageResource(R.mipmap.room_guard_lvl_5);
					break;
				case 6 :
					viewHolder.guardLvIcon.setImageResource(R.mipmap.room_guard_lvl_6);
					break;
				case 7 :
					viewHolder.guardLvIcon.setImageResource(R.mipmap.room_guard_lvl_7);
					break;
				default:
					viewHolder.guardLvIcon.setVisibility(View.GONE);
					break;
			}
		}
		
		return convertView;
	}

	/**
	 * Captures the user bound when the row was built, so the click reports that user's id even
	 * after the row is rebound.
	 */
	class ItemClickListener implements View.OnClickListener{
		
		MsgFUser user;
		
		ItemClickListener(MsgFUser user){
			this.user = user;
		}
		
		@Override
		public void onClick(View v) {
			EventBus.getDefault().post(new UserHeaderClickedEvent(this.user.getId()));
		}
		
	}
	
}
