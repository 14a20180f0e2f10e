/*
 * TAGS and TAB_IDS are parallel arrays indexed by tab position 0 to 2. A click is mapped to its
 * index, and show(index) handles all three fragments in one transaction, also recolouring the tab
 * labels. Fragments are looked up by tag through the support FragmentManager, so the tag is what
 * ties a tab to its fragment.
 */
package com.velmetra.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.velmetra.live.R;
import com.velmetra.live.fragment.DiscFragment;
import com.velmetra.live.fragment.TopFragment;
import com.velmetra.live.fragment.UserFragment;

/**
 * Home screen: the tabs 我的 / 排行 / 发现 in one container (each added on first use, then shown or
 * hidden), and the search entry.
 */
public class HomeAct extends BaseAct implements View.OnClickListener {

    private static final String[] TAGS = {UserFragment.TAG, TopFragment.TAG, DiscFragment.TAG};
    private static final int[] TAB_IDS = {R.id.tab_my, R.id.tab_top, R.id.tab_disc};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act);
        findViewById(R.id.home_search_btn).setOnClickListener(this);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Tab 0 starts selected. After recreation, restored fragments are found by their tags and
        // reused rather than added again.
        show(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_search_btn) {
            startActivity(new Intent(this, HomeSearch.class));
            return;
        }
        // Indices follow TAB_IDS, so a view id not in the array changes nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                show(i);
            }
        }
    }

    private void show(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each tab gets one action: hide when not selected, add when selected and never created,
        // show otherwise. For example, a first show(2) hides tabs 0 and 1 if they exist and adds a
        // new DiscFragment under its tag.
        for (int i = 0; i < TAGS.length; i++) {
            Fragment f = fm.findFragmentByTag(TAGS[i]);
            if (i != index) {
                if (f != null) {
                    ft.hide(f);
                }
            } else if (f == null) {
                ft.add(R.id.home_container, newTab(i), TAGS[i]);
            } else {
                ft.show(f);
            }
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(
                    getResources().getColor(i == index ? R.color.orange_FC563C : R.color.gray_989898));
        }
        ft.commit();
    }

    /**
     * The index must follow TAGS order; any index other than 0 or 1 yields DiscFragment.
     */
    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return UserFragment.newInstance();
            case 1:
                return TopFragment.newInstance();
            default:
                return DiscFragment.newInstance();
        }
    }
}
