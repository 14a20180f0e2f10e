package com.velmetra.live.fragment;

import android.widget.BaseAdapter;

import com.velmetra.live.adapter.TopGiftListViewAdapter;
import com.velmetra.live.adapter.holder.TopGiftViewHolder;
import com.velmetra.live.entity.TopGiftCategory;
import com.velmetra.live.entity.TopGiftItem;
import com.velmetra.live.entity.model.TopGiftModel;

/**
 * Weekly gift ranking (周星榜): an anchor section (gifts received) and a user section (gifts
 * sent), each led by a header item.
 */
public class TopGiftFragment extends TopRankFragment<TopGiftModel, TopGiftItem> {
    public final static String TAG = "TopGiftFragment";

    public TopGiftFragment() {
        super(TAG, "/app/1/getGiftRank", TopGiftModel.class, TopGiftViewHolder.class, "周星榜数据");
    }

    public static MBaseFragment newInstance(String arg) {
        return withArg(new TopGiftFragment(), arg);
    }

    @Override
    protected BaseAdapter newAdapter() {
        return new TopGiftListViewAdapter(getActivity(), users);
    }

    @Override
    protected void mergeList(TopGiftModel model) {
        TopGiftCategory category = model.getD();
        // The adapter picks the level icon by itemType, so data rows are marked with their section.
        users.add(new TopGiftItem(true, TopGiftListViewAdapter.TOP_ANCHOR));
        for (TopGiftItem item : category.getAnchor()) {
            item.setItemType(TopGiftListViewAdapter.TOP_ANCHOR);
            users.add(item);
        }
        users.add(new TopGiftItem(true, TopGiftListViewAdapter.TOP_USER));
        for (TopGiftItem item : category.getUser()) {
            item.setItemType(TopGiftListViewAdapter.TOP_USER);
            users.add(item);
        }
    }

    @Override
    protected String uidOf(Object holder) {
        return ((TopGiftViewHolder) holder).getUid();
    }
}
