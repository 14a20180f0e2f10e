/*
 * Shows a two-tab pager for one anchor, given by rid, and feeds it the song price and live name
 * taken from the launching intent. onCreate checks the extras before any layout is inflated. init
 * then builds a BookAnchorSongModelPagerAdapter from the tab titles and those values and attaches
 * the tab strip to the pager, so the tab strip follows the pager's pages.
 */
package com.velmetra.live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.privavio.view.widget.PagerSlidingTabStrip;
import com.velmetra.live.R;
import com.velmetra.live.adapter.BookAnchorSongModelPagerAdapter;

public class BookAnchorSong extends BaseAct implements View.OnClickListener {

    public static final String  TAG                = "BookAnchorSong";
    public static final String  EXTRA_ANCHOR_ID    = "song_extra_anchor_id";
    public static final String  EXTRA_SONG_PRICE   = "song_extra_price";
    public static final String  EXTRA_SONG_LIVE_NAME   = "song_extra_live_name";

    private String              rid;
    private String              liveName;
    private String              songPrice;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager           mViewPager;
    private BookAnchorSongModelPagerAdapter modelPagerAdapter;
    private String              modelTitles[]      = {"点歌", "已点"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rid = getIntent().getStringExtra(EXTRA_ANCHOR_ID);
        // A missing or empty rid closes the screen before setContentView, so init never runs
        // without an anchor id.
        if (rid == null || rid.equals("")) {
            finish();
            return;
        }
        liveName = getIntent().getStringExtra(EXTRA_SONG_LIVE_NAME);
        // Unlike rid and price, a missing live name does not close the screen; it falls back to a
        // fixed placeholder string.
        if (liveName == null || liveName.equals("")) {
            liveName = "liveName";
        }
        songPrice = getIntent().getStringExtra(EXTRA_SONG_PRICE);
        // A missing price also finishes early, so the adapter always receives a non-empty price.
        if (songPrice == null || songPrice.equals("")) {
            finish();
            return;
        }
        setContentView(R.layout.book_anchor_song);
        init();
    }

    private void init () {
        findViewById(R.id.top_back_btn).setOnClickListener(this);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.song_navigation_tab_bar);
        mViewPager = (ViewPager) findViewById(R.id.song_model_pager);
        // The adapter gets the two titles plus the three checked extras; the number and order of
        // tabs follow modelTitles.
        modelPagerAdapter = new BookAnchorSongModelPagerAdapter(getSupportFragmentManager(), modelTitles, rid, liveName, songPrice);
        mViewPager.setAdapter(modelPagerAdapter);
        tabStrip.setViewPager(mViewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
