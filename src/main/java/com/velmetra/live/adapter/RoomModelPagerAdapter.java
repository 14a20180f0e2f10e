/*
 * Supplies the four fragments of a room's tabbed pager from room data fixed at construction.
 * Position 0 is the chat web view, 1 the private chat web view, 2 the online user list and 3 the
 * more panel. The two web-view fragments are kept in public fields, so destroyItem can tell them
 * to remove their web views when the pager drops them. With the two-argument constructor all room
 * fields stay null and currentCoin stays 0.
 */
package com.velmetra.live.adapter;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.privavio.adapter.PrivaVioFragmentPagerAdapter;
import com.privavio.fragment.BaseFragment;
import com.velmetra.live.fragment.MBaseFragment;
import com.velmetra.live.fragment.RoomChatWebViewFragment;
import com.velmetra.live.fragment.RoomMoreFragment;
import com.velmetra.live.fragment.RoomOnlineFragment;
import com.velmetra.live.fragment.RoomPChatWebViewFragment;

import de.greenrobot.event.EventBus;

public class RoomModelPagerAdapter extends PrivaVioFragmentPagerAdapter {

	private String webSocket;
	private String anchorId;
	private String liveName;
	private String ownerId;
	private String flyWordPrice;
	private String broadcastPrice;
	private String songPrice;
	
	private long currentCoin = 0;
	
	/**
	 * Only getItem assigns these, so destroyItem for position 0 or 1 relies on getItem having
	 * created that page first.
	 */
	public MBaseFragment chatWebViewFragment;
	public MBaseFragment pChatWebViewFragment;
	
	public RoomModelPagerAdapter(FragmentManager fm, String[] title) {
		super(fm, title);
	}

	public RoomModelPagerAdapter(FragmentManager fm, String[] title, 
			String webSocket, String anchorId, String liveName, String ownerId, 
			String flyWordPrice, String broadcastPrice, String songPrice, 
			long currentCoin) {
		super(fm, title);
		
		this.webSocket = webSocket;
		this.anchorId = anchorId;
		this.liveName = liveName;
		this.ownerId = ownerId;
		
		this.flyWordPrice = flyWordPrice;
		this.broadcastPrice = broadcastPrice;
		this.songPrice = songPrice;
		
		this.currentCoin = currentCoin;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		
		// The superclass destroys the page first. Then the matching web-view fragment releases its
		// web view.
		if(position==0){
			chatWebViewFragment.removeWebView();
		}
		if(position==1){
			pChatWebViewFragment.removeWebView();
		}

	}
	
	@Override
	public BaseFragment getItem(int position) {
		switch (position) {
			case 0:
				chatWebViewFragment = RoomChatWebViewFragment.newInstance(this.anchorId, this.liveName, this.webSocket, this.ownerId);
				return chatWebViewFragment;
			case 1:
				pChatWebViewFragment = RoomPChatWebViewFragment.newInstance(this.anchorId, this.liveName, this.ownerId);
				return pChatWebViewFragment;
			case 2:
				RoomOnlineFragment onlineFragment = (RoomOnlineFragment) RoomOnlineFragment.newInstance(this.anchorId);
				// The online fragment is registered with the default EventBus as it is created, so
				// it receives posted events from then on.
				EventBus.getDefault().register(onlineFragment);
				return onlineFragment;
			case 3:
				RoomMoreFragment moreFragment = (RoomMoreFragment) RoomMoreFragment.newInstance(this.anchorId, this.liveName, this.flyWordPrice, this.broadcastPrice, this.songPrice, this.currentCoin);
				return moreFragment;
		}
		// Any position other than 0 to 3 yields null.
		return null;
	}

}
