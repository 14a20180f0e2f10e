/*
 * Gives TopRankFragment the rich-rank endpoint, model class and holder class through the
 * constructor. It then supplies the adapter, turns each TopRichModel into rows in the shared users
 * list, and reads a row's uid back from its holder.
 */
package com.velmetra.live.fragment;

import android.widget.BaseAdapter;

import com.velmetra.live.adapter.TopRichListViewAdapter;
import com.velmetra.live.adapter.holder.TopRichViewHolder;
import com.velmetra.live.entity.TopRichCategory;
import com.velmetra.live.entity.TopRichItem;
import com.velmetra.live.entity.model.TopRichModel;

/**
 * Rich ranking list (富豪榜), built as day, week and month sections, each led by a header item.
 */
public class TopRichFragment extends TopRankFragment<TopRichModel, TopRichItem> {
    public final static String TAG = "TopRichFragment";

    public TopRichFragment() {
        super(TAG, "/app/1/getRichRank", TopRichModel.class, TopRichViewHolder.class, "富豪榜数据");
    }

    public static MBaseFragment newInstance(String arg) {
        return withArg(new TopRichFragment(), arg);
    }

    @Override
    protected BaseAdapter newAdapter() {
        return new TopRichListViewAdapter(getActivity(), users);
    }

    @Override
    protected void mergeList(TopRichModel model) {
        // Rows are appended, three headers plus the three lists, so 10 day, 10 week and 10 month
        // entries give 33 rows. A null category or a null section list throws
        // NullPointerException.
        TopRichCategory category = model.getD();
        // 1, 2, 3 = 日榜, 周榜, 月榜 headers
        users.add(new TopRichItem(true, TopRichListViewAdapter.TOP_DAY));
        users.addAll(category.getDay());
        users.add(new TopRichItem(true, TopRichListViewAdapter.TOP_WEEK));
        users.addAll(category.getWeek());
        users.add(new TopRichItem(true, TopRichListViewAdapter.TOP_MONTH));
        users.addAll(category.getMonth());
    }

    @Override
    protected String uidOf(Object holder) {
        // The cast is unchecked, so only TopRichViewHolder instances may be passed in.
        return ((TopRichViewHolder) holder).getUid();
    }
}
