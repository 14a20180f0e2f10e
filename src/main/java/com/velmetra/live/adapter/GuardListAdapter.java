/*
 * List adapter for a room's guards that recycles rows through a GuardHolderView kept in the row's
 * tag. Each row shows the nick, avatar, wealth-level icon and guard-level icon. Tapping the avatar
 * opens that user's profile page through a per-row ClickListener that holds the user id.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavio.adapter.PrivaVioBaseAdapter;
import com.velmetra.live.R;
import com.velmetra.live.adapter.holder.GuardHolderView;
import com.velmetra.live.config.PrivaVioConfig;
import com.velmetra.live.entity.Guard;
import com.velmetra.live.ui.UserHomeAct;

import java.util.List;

public class GuardListAdapter extends PrivaVioBaseAdapter<Guard> {

	private LayoutInflater mInflater;

	public GuardListAdapter(Context context, List<Guard> data) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Guard guard = data.get(position);
		GuardHolderView holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.guard_item, null);
			holder = new GuardHolderView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GuardHolderView) (convertView.getTag());
		}

		holder.nick.setText(guard.getNick());
		holder.header.setImageURI(Uri.parse(context.getString(R.string.upload_host) + guard.getAvatar()));
		// A fresh listener on every bind, so a recycled row opens the profile of the guard it now
		// shows.
		holder.header.setOnClickListener(new ClickListener(guard.getId()));

		// An unparsable wealth level falls back to 0, and values above 34 are clamped to the last
		// icon: level 40 shows index 34.
		int richLv = 0;
		try {
			richLv = Integer.parseInt(guard.getRichlvl());
		} catch (NumberFormatException e) {
		}

		if (richLv < 35) {
			holder.richIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[richLv]);
		} else {
			holder.richIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[34]);
		}

		int guardLv = 0;
		try {
			guardLv = Integer.parseInt(guard.getLvl());
		} catch (NumberFormatException e) {
		}

		// Guard levels 1 to 7 index GUARD_LV_RES_IDS at level - 1; any other level clears the icon
		// a recycled row may still show.
		if (guardLv > 0 && guardLv < 8) {
			holder.guardIcon.setImageResource(PrivaVioConfig.GUARD_LV_RES_IDS[guardLv - 1]);
		} else {
			holder.guardIcon.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * An inner, non-static class so it can use the enclosing adapter's context to start the
	 * profile activity.
	 */
	class ClickListener implements View.OnClickListener {

		private String uid;

		ClickListener(String uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, UserHomeAct.class);
			intent.putExtra("extra_model_name", "个人档案");
			intent.putExtra("extra_user_id", uid);
			context.startActivity(intent);
		}
	}
}
