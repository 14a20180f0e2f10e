/*
 * Backs the private chat message list. Each row shows a message's text, and its holder is tagged
 * with the sender's id. The adapter works on the caller's list directly: add appends to that same
 * list, trims the oldest entry when the list grows long, and notifies the view. A helper builds a
 * highlighted "from/to" nickname label in a TextView.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.adapter.holder.PrivateMsgViewHolder;
import com.velmetra.live.entity.msg.MsgItem;

import java.util.List;

public class RoomPChatMsgListAdapter extends BaseAdapter {

	private Context context;
	private List<MsgItem> msgList; 
	
	public RoomPChatMsgListAdapter(Context context, List<MsgItem> list){
		this.context = context;
		this.msgList = list;
	}
	
	@Override
	public int getCount() {
		return this.msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrivateMsgViewHolder viewHolder;
		
		MsgItem item = this.msgList.get(position);
		
		PrivaVioUtil.log("", item.getMsg()+"@@@@");
		
		if(item==null){
			return null;
		}
		
		// The holder is created once per inflated row and stored as its tag. Recycled rows reuse
		// it and are only rebound.
		if(convertView==null){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.main_room_p_chat_msg_list_item, null);
			viewHolder = new PrivateMsgViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (PrivateMsgViewHolder)convertView.getTag();
		}
		
		// Reads item.getUser().getId(), so each message must have a user.
		viewHolder.setUid(item.getUser().getId());
		viewHolder.msg.setText(item.getMsg());
		
		return convertView;
	}

	public void add(MsgItem item){
		if(this.msgList==null){
			return;
		}
		// The oldest message is removed only when the size already exceeds 100. The list therefore
		// settles at 101 entries: at 101, remove gives 100, then add gives 101.
		if(this.msgList.size()>100){
			this.msgList.remove(0);
		}
		// notifyDataSetChanged runs only when the list reports that the add succeeded.
		if(this.msgList.add(item)){
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Colours only the nickname within the label. For an incoming message the span covers 0 to
	 * fromNick.length(). For an outgoing one the two-character prefix 你对 shifts the span to start
	 * at 2; for example, toNick "abc" spans 2 to 5.
	 */
	private void formatPrivateNick(TextView textView, String fromNick, String toNick, boolean isFrom){
		SpannableStringBuilder text = new SpannableStringBuilder();
		if(isFrom){
			text.append(fromNick+"对你说：");
			text.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.orange_FC563C)), 0, fromNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			text.append("你对"+toNick+"说：");
			text.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.orange_FC563C)), 2, 2+toNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(text);
	}
	
}
