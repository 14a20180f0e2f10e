/*
 * Contract for a view that follows a ViewPager's page changes, binds to a pager, optionally at a
 * start page, and can forward page events to another listener.
 */
package com.privavio.view.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
