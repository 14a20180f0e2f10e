/*
 * Shows the anchor ranking as one pull-to-refresh list holding day, week and month sections.
 * request fetches the ranking over HTTP. It runs when the view is built, on each pull, and from
 * the error view's refresh button. On success, mergeList flattens the three rankings into users
 * and the adapter is notified. On failure, an error panel is shown; it is inflated lazily from a
 * ViewStub the first time it is needed and reused afterwards.
 */
package com.velmetra.live.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.extra.pulltorefresh.PullToRefreshBase;
import com.privavio.extra.pulltorefresh.PullToRefreshListView;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;
import com.velmetra.live.adapter.TopAnchorListViewAdapter;
import com.velmetra.live.adapter.holder.TopRichViewHolder;
import com.velmetra.live.entity.TopRichCategory;
import com.velmetra.live.entity.TopRichItem;
import com.velmetra.live.entity.model.TopRichModel;
import com.velmetra.live.ui.UserHomeAct;
import com.velmetra.live.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class TopAnchorFragment extends MBaseFragment implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {
    public final static String TAG = "TopAnchorFragment";
    private PullToRefreshListView refreshView;
    /**
     * A flat list for the adapter: a header item comes before each of the day, week and month
     * rankings. mergeList rebuilds it on every successful response.
     */
    private List<TopRichItem> users = new ArrayList<TopRichItem>();
    private ListView listView;
    private TopAnchorListViewAdapter mAdapter;
    private RelativeLayout emptyViewBox;
    private TextView errMsg;

    public static MBaseFragment newInstance(String arg) {
        TopAnchorFragment fragment = new TopAnchorFragment();
        Bundle b = new Bundle();
        b.putString("fragment_temp_arg", arg);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // arg is inherited from the base class. Its value is the one newInstance stored under the
        // same key.
        arg = getArguments().getString("fragment_temp_arg");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the container with attachToRoot false gives the root its layout params without
        // adding it to the container.
        rootView = inflater.inflate(R.layout.top_anchor_fragment, container, false);
        init();
        return rootView;
    }

    private void init() {
        refreshView = (PullToRefreshListView) rootView.findViewById(R.id.top_anchor_pull_refresh_list);
        refreshView.setOnRefreshListener(this);
        listView = refreshView.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        mAdapter = new TopAnchorListViewAdapter(getActivity(), users);
        listView.setAdapter(mAdapter);
        // The first load starts as soon as the view is built. A pull or the error view's refresh
        // button calls request again.
        request();
    }

    private void request() {
        RequestParam param = RequestParam.builder(getActivity());
        CommonUtil.request(getActivity(), "/app/1/getAnchorRank", param, TAG, new PrivaVioResponseHandler<TopRichModel>(this, TopRichModel.class) {
            @Override
            public void privaVioErr(int errCode, String msg) {
                // Stops the pull-to-refresh indicator on both outcomes, whatever started the
                // request.
                if (refreshView != null)
                    refreshView.onRefreshComplete();
                // The error panel is inflated from its ViewStub only the first time it is needed.
                // Later errors reuse it and only change its text.
                if (emptyViewBox == null) {
                    showErrView();
                }
                if (emptyViewBox.getVisibility() == View.GONE)
                    emptyViewBox.setVisibility(View.VISIBLE);
                errMsg.setText("获取数据失败，" + msg);
            }

            @Override
            public void privaVioSuccess(String response) {
                if (refreshView != null)
                    refreshView.onRefreshComplete();
                PrivaVioUtil.log(TAG, "明星榜数据" + response);
                mergeList(model.getD());
                if (users.size() == 0) {
                    if (emptyViewBox == null) {
                        showErrView();
                    }
                    if (emptyViewBox.getVisibility() == View.GONE)
                        emptyViewBox.setVisibility(View.VISIBLE);
                    errMsg.setText("暂时没有排行数据！");
                } else {
                    if (emptyViewBox != null && emptyViewBox.getVisibility() == View.VISIBLE)
                        emptyViewBox.setVisibility(View.GONE);
                }
                // The adapter reads users, which mergeList has just rebuilt in place, so it must
                // be notified after every merge.
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        request();
    }

    /**
     * Clears users and rebuilds it as header 1, the day items, header 2, the week items, header 3,
     * then the month items. For example, with 2 day entries, 0 week entries and 1 month entry, the
     * list is header 1, d1, d2, header 2, header 3, m1. An empty section still shows its header.
     */
    private void mergeList(TopRichCategory category) {
        users.clear();
        users.add(new TopRichItem(true, 1));
        for (TopRichItem item : category.getDay()) {
            users.add(item);
        }
        users.add(new TopRichItem(true, 2));
        for (TopRichItem item : category.getWeek()) {
            users.add(item);
        }
        users.add(new TopRichItem(true, 3));
        for (TopRichItem item : category.getMonth()) {
            users.add(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view_refresh_btn:
                request();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows tagged with a TopRichViewHolder open the user's profile page with that
        // holder's uid; rows with any other tag do nothing.
        if (view.getTag() instanceof TopRichViewHolder) {
            TopRichViewHolder holder = (TopRichViewHolder) view.getTag();
            Intent home = new Intent(getActivity(), UserHomeAct.class);
            home.putExtra("extra_user_id", holder.getUid());
            home.putExtra("extra_model_name", "个人档案");
            startActivity(home);
        }
    }

    public void showErrView() {
        // A ViewStub can be inflated only once, and afterwards its id no longer finds it. Callers
        // check emptyViewBox for null before calling here, so inflation happens once per view.
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.loading_err_view);
        stub.inflate();
        errMsg = (TextView) rootView.findViewById(R.id.empty_view_err_msg);
        FrescoImageView imageView = (FrescoImageView) rootView.findViewById(R.id.empty_view_bg_icon);
        imageView.setImageURI(Uri.parse("res:///" + R.mipmap.empty_view_bg));
        // The refresh button leads to onClick, which repeats the request.
        rootView.findViewById(R.id.empty_view_refresh_btn).setOnClickListener(this);
        emptyViewBox = (RelativeLayout) rootView.findViewById(R.id.empty_view_box);
    }

}
