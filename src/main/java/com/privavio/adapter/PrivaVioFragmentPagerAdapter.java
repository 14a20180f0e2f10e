package com.privavio.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fragment pager with one page per title; subclasses build the page in getItem.
 */
public abstract class PrivaVioFragmentPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;

    public PrivaVioFragmentPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
