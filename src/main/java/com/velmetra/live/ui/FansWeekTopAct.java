/*
 * Shows the weekly fan ranking for one anchor in a pull-to-refresh list. onCreate reads the anchor
 * id and display name from the intent. It then builds the list around the shared users list, and
 * init issues the first request with mode 0. Each pull calls request(1), whose success callback
 * clears users before appending, so a refresh replaces the ranking while the first load only fills
 * the empty list. The same callback switches visibility between the list and the empty text view
 * depending on whether any rows remain.
 */
package com.velmetra.live.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.extra.pulltorefresh.PullToRefreshBase;
import com.privavio.extra.pulltorefresh.PullToRefreshListView;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.adapter.FansWeekTopAdapter;
import com.velmetra.live.entity.WeekFans;
import com.velmetra.live.entity.model.FansWeekTopModel;
import com.velmetra.live.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FansWeekTopAct extends BaseAct implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {
    public static final String TAG = "FansWeekTopAct";
    /**
     * Message code that handleMsg answers by ending the pull-to-refresh animation.
     */
    private static final int HANDLER_MSG_REFRESH_COMPLETE = 1365;
    public static final String EXTRA_ANCHOR_ID = "fans_extra_anchor_id";
    public static final String EXTRA_FANS_LIVE_NAME = "fans_extra_live_name";

    private PullToRefreshListView refreshView;
    private ListView listView;
    private FansWeekTopAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; the request callback changes it in place and then calls
     * notifyDataSetChanged, so the field must not be reassigned.
     */
    private List<WeekFans> users = new ArrayList<>();
    /**
     * Mode of the latest request: 0 for the initial load that appends, 1 for a pull refresh that
     * clears first. The callback reads this field rather than its argument.
     */
    private int mOpera = 0;

    private String rid;
    private String liveName;
    private TextView emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rid = getIntent().getStringExtra(EXTRA_ANCHOR_ID);
        // Without an anchor id there is nothing to rank, so the activity finishes before any
        // layout is set; init never runs on this path and the view fields stay null.
        if (rid == null || rid.equals("")) {
            finish();
        } else {
            liveName = getIntent().getStringExtra(EXTRA_FANS_LIVE_NAME);
            // Falls back to the id so the livename parameter is never empty; for example, rid
            // "123" with no name sends livename "123".
            if (liveName == null || liveName.equals("")) {
                liveName = rid;
            }
            setContentView(R.layout.fans_week_top);
            init();
        }
    }

    private void init() {
        emptyView = (TextView) findViewById(R.id.empty_text_view);
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        refreshView = (PullToRefreshListView) findViewById(R.id.fans_pull_refresh_list);
        refreshView.setOnRefreshListener(this);
        listView = refreshView.getRefreshableView();
        listView.setDivider(null);
        mAdapter = new FansWeekTopAdapter(this, users);
        listView.setAdapter(mAdapter);
        // The first load uses mode 0, so the reply is appended to the still-empty users list.
        request(mOpera);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case HANDLER_MSG_REFRESH_COMPLETE:
                if (refreshView != null) {
                    refreshView.onRefreshComplete();
                }
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Every pull uses mode 1, so the reply replaces the current ranking instead of being added
        // after it.
        request(1);
    }

    private void request(int opera) {
        mOpera = opera;
        RequestParam param = RequestParam.builder(this);
        param.put("livename", liveName);
        param.put("rid", rid);
        param.put("type", "week");
        CommonUtil.request(this, "/app/1/getFansRank", param, TAG, new PrivaVioResponseHandler<FansWeekTopModel>(FansWeekTopModel.class) {

            @Override
            public void privaVioErr(int code, String msg) {
                // Each callback path ends the refresh animation first, so the pull indicator stops
                // whether the call fails or succeeds.
                if (refreshView != null) {
                    refreshView.onRefreshComplete();
                }
                alert(msg);
            }

            @Override
            public void privaVioSuccess(String result) {
                PrivaVioUtil.log(TAG, "粉丝周榜数据" + result);
                if (refreshView != null) {
                    refreshView.onRefreshComplete();
                }
                if (mOpera == 1) {
                    users.clear();// 刷新时，清除所有旧数据
                }
                // A null payload adds nothing; after a mode 1 clear this leaves the list empty,
                // and the empty view is shown.
                if (model.getD() != null) {
                    users.addAll(model.getD());
                }
                // A non-empty list shows the list and hides the empty text, otherwise the reverse;
                // INVISIBLE rather than GONE keeps each view's layout space.
                if (users.size() > 0) {
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    if (refreshView.getVisibility() == View.INVISIBLE) {
                        refreshView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (refreshView.getVisibility() == View.VISIBLE) {
                        refreshView.setVisibility(View.INVISIBLE);
                    }
                    if (emptyView.getVisibility() == View.INVISIBLE) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after all list changes, so the adapter redraws from the final contents of
                // users.
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
