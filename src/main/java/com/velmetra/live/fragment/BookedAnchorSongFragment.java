/*
 * Shows the songs already booked in one live room, loaded from /app/1/getSongOrders and parsed
 * with the same model used for bookable songs. The list loads when the view is built, on a pull
 * from the top, and whenever a BookSongSuccessEvent arrives, so bookings made in the bookable-song
 * fragment show up here. Bus registration follows the view's life: onCreateView registers and
 * onDestroyView unregisters.
 */
package com.velmetra.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privavio.extra.pulltorefresh.PullToRefreshBase;
import com.privavio.extra.pulltorefresh.PullToRefreshListView;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.adapter.BookedSongListAdapter;
import com.velmetra.live.entity.SongItem;
import com.velmetra.live.entity.model.BookableSongModel;
import com.velmetra.live.eventbus.BookSongSuccessEvent;
import com.velmetra.live.util.CommonUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 *	已点歌曲列表
 */
public class BookedAnchorSongFragment extends MBaseFragment implements
		PullToRefreshBase.OnRefreshListener {

	public static final String ARG_ANCHOR_ID = "arg_anchor_id";
	public static final String ARG_LIVE_NAME = "arg_live_name";

	public static final String TAG = "BookedAnchorSongFragment";

	private PullToRefreshListView refreshView;
	private ListView listView;
	private BookedSongListAdapter mAdapter;

	private String rid;
	private String liveName;

	private List<SongItem> songs = new ArrayList<SongItem>();

	/**
	 * The room id and live name must come through here, because onCreate reads them back from the
	 * arguments bundle.
	 */
	public static MBaseFragment newInstance(String rid, String liveName) {
		BookedAnchorSongFragment fragment = new BookedAnchorSongFragment();
		Bundle b = new Bundle();
		b.putString(ARG_ANCHOR_ID, rid);
		b.putString(ARG_LIVE_NAME, liveName);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rid = getArguments().getString(ARG_ANCHOR_ID);
		liveName = getArguments().getString(ARG_LIVE_NAME);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Registered with each new view, as onDestroyView unregisters.
		EventBus.getDefault().register(this);
		rootView = inflater.inflate(R.layout.booked_anchor_song_fragment,
				null);
		refreshView = (PullToRefreshListView) rootView
				.findViewById(R.id.booked_song_pull_refresh_list);
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshView.setOnRefreshListener(this);
		init();
		return rootView;
	}

	private void init() {
		listView = refreshView.getRefreshableView();
		listView.setDivider(null);
		// Unlike the bookable-song adapter, this adapter is also given the room id.
		mAdapter = new BookedSongListAdapter(getActivity(), songs,rid);
		listView.setAdapter(mAdapter);
		request();
	}

	@Subscribe
	public void onUpdateSong(BookSongSuccessEvent event){
		request();
	}

	/**
	 * Both callbacks stop the pull-refresh spinner, and a success clears the rows before adding
	 * the reply's d list, so entries are replaced rather than appended.
	 */
	private void request(){
		RequestParam param = RequestParam.builder(getActivity());
		param.put("livename", liveName);
		param.put("rid", rid);
		CommonUtil.request(getActivity(), "/app/1/getSongOrders", param, TAG,
				new PrivaVioResponseHandler<BookableSongModel>(this,BookableSongModel.class) {
					@Override
					public void privaVioErr(int errCode, String msg) {
						if (refreshView != null) {
							refreshView.onRefreshComplete();
						}
						alert(msg);
					}

					@Override
					public void privaVioSuccess(String response) {
						if (refreshView != null) {
							refreshView.onRefreshComplete();
						}
						PrivaVioUtil.log(TAG, "已点歌曲列表结果"+response);
						songs.clear();
						songs.addAll(model.getD());
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 下拉刷新
	 * @param refreshView
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		request();
	}

	@Override
	public void onDestroyView() {
		// Unregistering ends event delivery to a view that is going away. Without it, the next
		// onCreateView's register would throw, because EventBus rejects a second registration of
		// the same subscriber.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
