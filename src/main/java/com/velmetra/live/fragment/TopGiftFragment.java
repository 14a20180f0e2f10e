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
import com.velmetra.live.adapter.TopGiftListViewAdapter;
import com.velmetra.live.adapter.holder.TopGiftViewHolder;
import com.velmetra.live.entity.TopGiftCategory;
import com.velmetra.live.entity.TopGiftItem;
import com.velmetra.live.entity.model.TopGiftModel;
import com.velmetra.live.ui.UserHomeAct;
import com.velmetra.live.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Weekly gift ranking (周星榜): an anchor section (gifts received) and a user section (gifts
 * sent), each led by a header item.
 */
public class TopGiftFragment extends MBaseFragment implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {
    public final static String TAG = "TopGiftFragment";
    private PullToRefreshListView refreshView;
    private List<TopGiftItem> users = new ArrayList<TopGiftItem>();
    private ListView listView;
    private TopGiftListViewAdapter mAdapter;
    private RelativeLayout emptyViewBox;
    private TextView errMsg;

    public static MBaseFragment newInstance(String agr) {
        TopGiftFragment fragment = new TopGiftFragment();
        Bundle b = new Bundle();
        b.putString("fragment_temp_arg", agr);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arg = getArguments().getString("fragment_temp_arg");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        mAdapter = new TopGiftListViewAdapter(getActivity(), users);
        listView.setAdapter(mAdapter);
        request();
    }

    private void request() {
        RequestParam param = RequestParam.builder(getActivity());
        CommonUtil.request(getActivity(), "/app/1/getGiftRank", param, TAG, new PrivaVioResponseHandler<TopGiftModel>(this, TopGiftModel.class) {
            @Override
            public void privaVioErr(int errCode, String msg) {
                if (refreshView != null)
                    refreshView.onRefreshComplete();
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
                PrivaVioUtil.log(TAG, "周星榜数据" + response);
                mergeList(model.getD());
                if (emptyViewBox != null && emptyViewBox.getVisibility() == View.VISIBLE)
                    emptyViewBox.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        request();
    }

    private void mergeList(TopGiftCategory category) {
        users.clear();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view_refresh_btn:
                request();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows carry no holder, so only user rows open a profile.
        if (view.getTag() instanceof TopGiftViewHolder) {
            TopGiftViewHolder holder = (TopGiftViewHolder) view.getTag();
            Intent home = new Intent(getActivity(), UserHomeAct.class);
            home.putExtra("extra_user_id", holder.getUid());
            home.putExtra("extra_model_name", "个人档案");
            startActivity(home);
        }
    }

    public void showErrView() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.loading_err_view);
        stub.inflate();
        errMsg = (TextView) rootView.findViewById(R.id.empty_view_err_msg);
        FrescoImageView imageView = (FrescoImageView) rootView.findViewById(R.id.empty_view_bg_icon);
        imageView.setImageURI(Uri.parse("res:///2130903048"));
        rootView.findViewById(R.id.empty_view_refresh_btn).setOnClickListener(this);
        emptyViewBox = (RelativeLayout) rootView.findViewById(R.id.empty_view_box);
    }

}
