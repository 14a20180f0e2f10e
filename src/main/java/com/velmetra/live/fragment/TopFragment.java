/*
 * Hosts the ranking tabs: a ViewPager backed by a TopModelPagerAdapter that is built with the
 * three titles in TITLES, plus a PagerSlidingTabStrip bound to that pager.
 */
package com.velmetra.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavio.util.PrivaVioUtil;
import com.privavio.view.widget.PagerSlidingTabStrip;
import com.velmetra.live.R;
import com.velmetra.live.adapter.TopModelPagerAdapter;

public class TopFragment extends MBaseFragment {
    public final static String TAG = "TopFragment";
    /**
     * Tab titles, passed in this order to TopModelPagerAdapter.
     */
    private final static String[] TITLES = {"富豪榜", "明星榜", "周星榜"};
    private ViewPager modelViewPager;
    private PagerSlidingTabStrip tabBar;
    private TopModelPagerAdapter mAdapter;
    public static MBaseFragment newInstance() {
        TopFragment fragment = new TopFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.top_fragment, null);
        initView();
        return rootView;
    }

    private void initView() {
        tabBar = (PagerSlidingTabStrip) rootView.findViewById(R.id.main_top_models_tab_bar);
        modelViewPager = (ViewPager) rootView.findViewById(R.id.main_top_models_view_pager);
        try {
            // The adapter needs the activity's support fragment manager. If act is not a
            // FragmentActivity, or the method is missing, the error is only logged, mAdapter stays
            // null and the pager is given no adapter.
            mAdapter = new TopModelPagerAdapter(((FragmentActivity) act).getSupportFragmentManager(), TITLES);
        } catch (ClassCastException e) {
            PrivaVioUtil.log(TAG, "Activity-->FragmentActivity@类型转换失败");
        }catch (NoSuchMethodError e){
            PrivaVioUtil.log(TAG, "Activity-->FragmentActivity@类型转换失败,没有换到方法");
        }
        modelViewPager.setAdapter(mAdapter);
        // The strip is bound only after the pager has been given its adapter.
        tabBar.setViewPager(modelViewPager);
    }
}
