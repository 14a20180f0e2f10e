/*
 * Renders one ranking row per RoomFans entry from the week layout. getView reuses a recycled row
 * through the RoomFansViewHolder stored in the view's tag, then fills in the rank badge, avatar,
 * nickname, contribution value and a level icon. Rank and level are parsed from strings, with
 * fallbacks when they are not numbers. Every rank branch sets the visibility of both rank views,
 * so a recycled row cannot keep a medal or number from its previous entry.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavio.adapter.PrivaVioBaseAdapter;
import com.velmetra.live.R;
import com.velmetra.live.adapter.holder.RoomFansViewHolder;
import com.velmetra.live.config.PrivaVioConfig;
import com.velmetra.live.entity.RoomFans;

import java.util.List;

public class MainRoomFansWeekTopAdapter extends PrivaVioBaseAdapter<RoomFans> {

    private LayoutInflater mInflater;

    public MainRoomFansWeekTopAdapter(Context context, List<RoomFans> data) {
        super(context, data);
        // The inflater is built once from the constructor's context and used for every new row.
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomFans item = data.get(position);
        if (item == null) {
            return null;
        }
        RoomFansViewHolder mHolder = null;
        // With no view to recycle, the week item layout is inflated and its holder stored as the
        // tag. Otherwise the holder is read back from the tag, which must therefore always be a
        // RoomFansViewHolder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.main_room_fans_week_top_item, null);
            mHolder = new RoomFansViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (RoomFansViewHolder) convertView.getTag();
        }
        // The uid is set on every bind, so a recycled holder always carries the current entry's
        // id.
        mHolder.setUid(item.getUid());
        // An unparsable rank keeps the fallback 100, which falls in the branch that hides both
        // rank views. For example, an empty rank string shows no badge.
        int rank = 100;
        try {
            rank = Integer.parseInt(item.getRank());
        } catch (NumberFormatException e) {

        }
        // Ranks 1, 2 and 3 map to the three medal images with the text hidden. Other values below
        // 100, including 0 or negatives, show the number as text instead: rank 12 shows "12".
        if (rank < 100) {
            switch (rank) {
                case 1:
                    if (mHolder.rankIcon.getVisibility() == View.INVISIBLE) {
                        mHolder.rankIcon.setVisibility(View.VISIBLE);
                    }
                    if (mHolder.rankText.getVisibility() == View.VISIBLE) {
                        mHolder.rankText.setVisibility(View.INVISIBLE);
                    }
                    mHolder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_1);
                    break;
                case 2:
                    if (mHolder.rankIcon.getVisibility() == View.INVISIBLE) {
                        mHolder.rankIcon.setVisibility(View.VISIBLE);
                    }
                    if (mHolder.rankText.getVisibility() == View.VISIBLE) {
                        mHolder.rankText.setVisibility(View.INVISIBLE);
                    }
                    mHolder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_2);
                    break;
                case 3:
                    if (mHolder.rankIcon.getVisibility() == View.INVISIBLE) {
                        mHolder.rankIcon.setVisibility(View.VISIBLE);
                    }
                    if (mHolder.rankText.getVisibility() == View.VISIBLE) {
                        mHolder.rankText.setVisibility(View.INVISIBLE);
                    }
                    mHolder.rankIcon.setImageResource(R.mipmap.fans_rank_icon_no_3);
                    break;
                default:
                    if (mHolder.rankIcon.getVisibility() == View.VISIBLE) {
                        mHolder.rankIcon.setVisibility(View.INVISIBLE);
                    }
                    if (mHolder.rankText.getVisibility() == View.INVISIBLE) {
                        mHolder.rankText.setVisibility(View.VISIBLE);
                    }
                    mHolder.rankText.setText(rank + "");
                    break;
            }

        } else {
            // At 100 or above, neither the medal nor the number is shown.
            if (mHolder.rankIcon.getVisibility() == View.VISIBLE) {
                mHolder.rankIcon.setVisibility(View.INVISIBLE);
            }
            if (mHolder.rankText.getVisibility() == View.VISIBLE) {
                mHolder.rankText.setVisibility(View.INVISIBLE);
            }
        }
        // The avatar URL is built by appending the entry's avatar value to the upload_host string
        // resource.
        mHolder.header.setImageURI(Uri.parse(context.getString(R.string.upload_host) + item.getAvatar()));
        mHolder.nick.setText(item.getNick());
        // The label reads "contribution value:" followed by the raw value string.
        mHolder.fansRich.setText("贡献值:" + item.getValue());
        // The level defaults to 0 when it does not parse. Levels up to 34 pick their own icon, and
        // anything from 35 up is clamped to index 34, so level 40 shows the same icon as level 34.
        int richLv = 0;
        try {
            richLv = Integer.parseInt(item.getRichlvl());
        } catch (NumberFormatException e) {

        }
        if (richLv < 35) {
            mHolder.richIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[richLv]);
        } else {
            mHolder.richIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[34]);
        }
        return convertView;
    }
}
