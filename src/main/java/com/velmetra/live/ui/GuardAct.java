/*
 * The room's guards (opened from RoomMoreFragment's 守护 entry with the room id and live name): the
 * list from getGuards and a button that opens GuardPopWin. GuardPopWin calls refreshList() after a
 * guard was opened, so the list shows the new guard.
 */
package com.velmetra.live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.velmetra.live.R;
import com.velmetra.live.adapter.GuardListAdapter;
import com.velmetra.live.entity.Guard;
import com.velmetra.live.entity.model.GuardListModel;
import com.velmetra.live.util.CommonUtil;
import com.velmetra.live.view.widget.GuardPopWin;

import java.util.ArrayList;
import java.util.List;

public class GuardAct extends BaseAct implements View.OnClickListener {

    public static final String TAG = "GuardAct";
    /**
     * These are the extras the opener sets; only the anchor id is required, and the live name is
     * optional.
     */
    public static final String EXTRA_ANCHOR_ID = "guard_extra_anchor_id";
    public static final String EXTRA_LIVE_NAME = "guard_extra_live_name";

    private String rid;
    private String liveName;
    private List<Guard> guards = new ArrayList<>();
    private GuardListAdapter mAdapter;
    private TextView emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rid = getIntent().getStringExtra(EXTRA_ANCHOR_ID);
        // Without a room id there is nothing to query, so the screen closes before inflating the
        // layout. The return keeps the rest of onCreate from running on a finishing activity.
        if (rid == null || rid.equals("")) {
            finish();
            return;
        }
        // The live name may be absent; refreshList sends an empty string in that case.
        liveName = getIntent().getStringExtra(EXTRA_LIVE_NAME);
        setContentView(R.layout.guard);
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        findViewById(R.id.open_guard_btn).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.empty_text_view);
        ListView listView = (ListView) findViewById(R.id.guard_list);
        // The adapter holds the same guards list that refreshList refills, so notifyDataSetChanged
        // alone updates the view.
        mAdapter = new GuardListAdapter(this, guards);
        listView.setAdapter(mAdapter);
        refreshList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn:
                onBackPressed();
                break;
            case R.id.open_guard_btn:
                // GuardPopWin receives only the room id; the live name stays in this activity.
                new GuardPopWin(this, rid).showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /** 重新加载守护列表 */
    public void refreshList() {
        RequestParam param = RequestParam.builder(this);
        param.put("livename", liveName == null ? "" : liveName);
        param.put("rid", rid);
        // The request is tagged with TAG. An error response only shows the server message and
        // leaves the current list as it is.
        CommonUtil.request(this, "/app/1/getGuards", param, TAG, new PrivaVioResponseHandler<GuardListModel>(this, GuardListModel.class) {
            @Override
            public void privaVioErr(int code, String msg) {
                alert(msg);
            }

            @Override
            public void privaVioSuccess(String result) {
                // Clearing before refilling means repeated refreshes never duplicate guards. A
                // null data field yields an empty list.
                guards.clear();
                if (model.getD() != null) {
                    guards.addAll(model.getD());
                }
                mAdapter.notifyDataSetChanged();
                // Visibility of the empty text is only set here, after a successful load.
                emptyView.setVisibility(guards.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
