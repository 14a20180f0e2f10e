/*
 * Two-page fragment adapter for song booking: page 0 lists songs that can be booked and page 1
 * those already booked, both built from the room id and live name stored at construction.
 */
package com.velmetra.live.adapter;

import android.support.v4.app.FragmentManager;

import com.privavio.adapter.PrivaVioFragmentPagerAdapter;
import com.privavio.fragment.BaseFragment;
import com.velmetra.live.fragment.BookableAnchorSongFragment;
import com.velmetra.live.fragment.BookedAnchorSongFragment;

public class BookAnchorSongModelPagerAdapter extends PrivaVioFragmentPagerAdapter {

	private String rid;
	
	private String songPrice;
	
	private String liveName;

    public BookAnchorSongModelPagerAdapter(FragmentManager fm, String[] titles, String rid, String liveName, String songPrice) {
        super(fm, titles);
        this.rid = rid;
        this.songPrice = songPrice;
        this.liveName = liveName;
    }

    @Override
    public BaseFragment getItem(int position) {
        BaseFragment fragment = null;
        // Only positions 0 and 1 create a fragment; any other position returns null.
        switch (position) {
            case 0:
            	// Only the bookable page receives songPrice.
            	fragment = BookableAnchorSongFragment.newInstance(rid, liveName, songPrice);
            	break;
            case 1:
            	fragment = BookedAnchorSongFragment.newInstance(rid, liveName);
            	break;
            default:
                break;
        }
        return fragment;
    }
}
