/*
 * The room's fans ranking (opened from RoomMoreFragment's 粉丝榜 entry with the room id and live
 * name): a tab strip over a pager whose pages are this show's and this week's top fans.
 */
package com.velmetra.live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.privavio.view.widget.PagerSlidingTabStrip;
import com.velmetra.live.R;
import com.velmetra.live.adapter.MainRoomFansTopModelAdapter;

public class MainRoomFansTopAct extends BaseAct implements View.OnClickListener {

    public static final String EXTRA_ANCHOR_ID = "fans_extra_anchor_id";
    public static final String EXTRA_FANS_LIVE_NAME = "fans_extra_live_name";

    // 页面顺序与 MainRoomFansTopModelAdapter 一致：0 本场(live)，1 本周(week)
    private String modelTitles[] = {"本场粉丝", "本周粉丝"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rid = getIntent().getStringExtra(EXTRA_ANCHOR_ID);
        if (rid == null || rid.equals("")) {
            finish();
            return;
        }
        String liveName = getIntent().getStringExtra(EXTRA_FANS_LIVE_NAME);
        if (liveName == null || liveName.equals("")) {
            liveName = rid;
        }
        setContentView(R.layout.main_room_fans_top);
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.fans_navigation_tab_bar);
        ViewPager viewPager = (ViewPager) findViewById(R.id.fans_model_pager);
        viewPager.setAdapter(new MainRoomFansTopModelAdapter(getSupportFragmentManager(), modelTitles, rid, liveName));
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_btn) {
            onBackPressed();
        }
    }
}
