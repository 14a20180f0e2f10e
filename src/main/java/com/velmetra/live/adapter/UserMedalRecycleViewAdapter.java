/*
 * Binds a list of UserMedal entries to a RecyclerView, one icon per medal. Each row is inflated
 * from the medal list layout, and its icon is loaded from the upload host string joined with the
 * medal's icon path. The list passed in is held by reference, so getItemCount reports its current
 * size, and changes still need the adapter's notify calls to redraw.
 */
package com.velmetra.live.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;
import com.velmetra.live.entity.UserMedal;
import com.velmetra.live.ui.BaseAct;

import java.util.List;

public class UserMedalRecycleViewAdapter extends
		RecyclerView.Adapter<UserMedalRecycleViewAdapter.ViewHolder> implements
		View.OnClickListener {

	private BaseAct act;
	private List<UserMedal> medals;
	private LayoutInflater mInflater;

	public UserMedalRecycleViewAdapter(BaseAct act, List<UserMedal> medals) {
		this.act = act;
		this.medals = medals;

		mInflater = LayoutInflater.from(act);
	}

	@Override
	public UserMedalRecycleViewAdapter.ViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int viewType) {
		// Passing the parent with attachToRoot false gives the row the parent's layout params,
		// while RecyclerView itself does the attaching.
		View rootView = mInflater.inflate(R.layout.user_home_medal_list_item,
				viewGroup, false);
		UserMedalRecycleViewAdapter.ViewHolder viewHolder = new UserMedalRecycleViewAdapter.ViewHolder(
				rootView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(UserMedalRecycleViewAdapter.ViewHolder viewHolder,
			int position) {
		UserMedal item = medals.get(position);
		// The context for the host string is taken from the row's icon view, so binding needs no
		// context passed through the adapter.
		Uri uri = Uri.parse(viewHolder.icon.getContext().getString(R.string.upload_host) + item.getIcon());
		viewHolder.icon.setImageURI(uri);
	}

	@Override
	public int getItemCount() {
		return medals.size();
	}

	/**
	 * Looks up only the medal icon view once, at creation, so binding does no findViewById work.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public View itemView;
		public TextView title;
		public FrescoImageView icon;
		private String id;

		public ViewHolder(final View itemView) {
			super(itemView);

			this.itemView = itemView;
			icon = (FrescoImageView) itemView.findViewById(R.id.medal_icon);
		}
	}

	@Override
	public void onClick(View v) {
	}

}
