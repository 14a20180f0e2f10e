/*
 * Supplies the pages of a fan-ranking pager: position 0 builds a RoomFansDayTopFragment and
 * position 1 a RoomFansWeekTopFragment. Both are created with the room id and live name kept from
 * the constructor.
 */
package com.velmetra.live.adapter;

import android.support.v4.app.FragmentManager;

import com.privavio.adapter.PrivaVioFragmentPagerAdapter;
import com.privavio.fragment.BaseFragment;
import com.velmetra.live.fragment.RoomFansDayTopFragment;
import com.velmetra.live.fragment.RoomFansWeekTopFragment;

public class MainRoomFansTopModelAdapter extends PrivaVioFragmentPagerAdapter {

    private String rid;
    private String liveName;

    public MainRoomFansTopModelAdapter(FragmentManager fm, String[] titles, String rid, String liveName) {
        super(fm, titles);
        this.rid = rid;
        this.liveName = liveName;
    }

    @Override
    public BaseFragment getItem(int position) {
        BaseFragment fragment = null;
        // Each call makes a new fragment through newInstance. Any position other than 0 or 1
        // returns null.
        switch (position) {
            case 0:
                fragment = RoomFansDayTopFragment.newInstance(rid, liveName);
                break;
            case 1:
                fragment = RoomFansWeekTopFragment.newInstance(rid, liveName);
                break;
            default:
                break;
        }
        return fragment;
    }
}
