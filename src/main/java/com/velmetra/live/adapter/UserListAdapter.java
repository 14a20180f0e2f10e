/*
 * Binds BaseUser rows into a recycled list item: the avatar is loaded through a Fresco view from
 * the upload host plus the avatar path, followed by the nick, a sex icon and the intro; data and
 * context come from the base adapter.
 */
package com.velmetra.live.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavio.adapter.PrivaVioBaseAdapter;
import com.privavio.view.IFrescoImageView;
import com.velmetra.live.R;
import com.velmetra.live.entity.BaseUser;

import java.util.List;

/**
 * 粉丝、关注列表的行：头像、昵称、性别、签名。
 */
public class UserListAdapter extends PrivaVioBaseAdapter<BaseUser> {

    public UserListAdapter(Context context, List<BaseUser> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated only when no recycled view is given; every field is rebound on
            // each call.
            convertView = mInflater.inflate(R.layout.user_list_item, parent, false);
        }
        // The avatar URI is the upload_host string with the avatar path appended. The sex icon is
        // male only when sex equals the literal 男; any other value, null included, gets the female
        // icon.
        BaseUser user = data.get(position);
        ((IFrescoImageView) convertView.findViewById(R.id.user_item_header))
                .setImageURI(Uri.parse(context.getString(R.string.upload_host) + user.getAvatar()));
        ((TextView) convertView.findViewById(R.id.user_item_nick)).setText(user.getNick());
        ((ImageView) convertView.findViewById(R.id.user_item_sex))
                .setImageResource("男".equals(user.getSex()) ? R.mipmap.male_icon : R.mipmap.female_icon);
        ((TextView) convertView.findViewById(R.id.user_item_intro)).setText(user.getIntro());
        return convertView;
    }
}
