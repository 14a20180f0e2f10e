/*
 * Three-page fragment adapter of the ranking screen: page 0 the rich ranking, page 1 the star
 * ranking and page 2 the weekly gift ranking.
 */
package com.velmetra.live.adapter;

import android.support.v4.app.FragmentManager;

import com.privavio.adapter.PrivaVioFragmentPagerAdapter;
import com.privavio.fragment.BaseFragment;
import com.velmetra.live.fragment.TopAnchorFragment;
import com.velmetra.live.fragment.TopGiftFragment;
import com.velmetra.live.fragment.TopRichFragment;

public class TopModelPagerAdapter extends PrivaVioFragmentPagerAdapter {

    /**
     * Kept so that each page can receive its own title; the same array also goes to the base
     * class.
     */
    private String[] titles;

    public TopModelPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm, titles);
        this.titles = titles;
    }

    /**
     * Positions map to pages by index: 0 builds TopRichFragment, 1 TopAnchorFragment and 2
     * TopGiftFragment, each given titles[position], so titles needs at least three entries.
     */
    @Override
    public BaseFragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = TopRichFragment.newInstance(titles[position]);
                break;
            case 1:
                fragment = TopAnchorFragment.newInstance(titles[position]);
                break;
            case 2:
                fragment = TopGiftFragment.newInstance(titles[position]);
                break;
            // Any other position falls through and getItem returns null.
            default:
                break;
        }
        return fragment;
    }
}
