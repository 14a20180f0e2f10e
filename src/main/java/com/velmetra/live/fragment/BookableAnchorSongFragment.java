/*
 * Lists the songs that can be booked in one live room and sends booking requests for them.
 * newInstance packs the room id, live name and price into arguments that onCreate reads back, and
 * onCreateView wires the pull-to-refresh list and calls init, which loads the list. A song picked
 * in the adapter goes through a confirm dialog to /app/1/sendSong, while a typed name goes
 * straight to /app/1/sendSongEx. Successful bookings post BookSongSuccessEvent so the booked-song
 * list reloads, and the listed-song path also posts an UpdateBalanceEvent.
 */
package com.velmetra.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.privavio.extra.pulltorefresh.PullToRefreshBase;
import com.privavio.extra.pulltorefresh.PullToRefreshListView;
import com.privavio.http.BaseResponseModel;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.adapter.BookableSongListAdapter;
import com.velmetra.live.entity.SongItem;
import com.velmetra.live.entity.model.BookableSongModel;
import com.velmetra.live.eventbus.BookSongSuccessEvent;
import com.velmetra.live.eventbus.UpdateBalanceEvent;
import com.velmetra.live.util.CommonUtil;
import com.velmetra.live.view.ListBoxRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 *	可点歌曲列表
 */
public class BookableAnchorSongFragment extends MBaseFragment implements
		PullToRefreshBase.OnRefreshListener,ListBoxRelativeLayout.OnTouchDownListener,BookableSongListAdapter.OnBookSongListener, View.OnClickListener {

	public static final String ARG_ANCHOR_ID = "arg_anchor_id";
	public static final String ARG_LIVE_NAME = "arg_live_name";
	public static final String ARG_ANCHOR_SONG_PRICE = "arg_anchor_song_price";

	public static final String TAG = "BookableAnchorSongFragment";

	private ListBoxRelativeLayout box;
	private PullToRefreshListView refreshView;
	private ListView listView;
	private TextView priceInfo;
	private BookableSongListAdapter mAdapter;
	private EditText mNameInput;
	private Button bookBtn;

	private String rid;
	private String liveName;
	private String price;

	/**
	 * Passed to the adapter in init; request clears and refills this same list object and then
	 * notifies the adapter.
	 */
	private List<SongItem> songs = new ArrayList<SongItem>();

	/**
	 * Build the fragment through this method rather than the constructor: onCreate reads all three
	 * values from the arguments bundle, and with no arguments set getArguments returns null and
	 * onCreate fails.
	 */
	public static MBaseFragment newInstance(String rid, String liveName, String price) {
		BookableAnchorSongFragment fragment = new BookableAnchorSongFragment();
		Bundle b = new Bundle();
		b.putString(ARG_ANCHOR_ID, rid);
		b.putString(ARG_LIVE_NAME, liveName);
		b.putString(ARG_ANCHOR_SONG_PRICE, price);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rid = getArguments().getString(ARG_ANCHOR_ID);
		liveName = getArguments().getString(ARG_LIVE_NAME);
		price = getArguments().getString(ARG_ANCHOR_SONG_PRICE);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.bookable_anchor_song_fragment,
				null);

		box = (ListBoxRelativeLayout) rootView.findViewById(R.id.box);
		box.setOnPressListener(this);
		refreshView = (PullToRefreshListView) rootView
				.findViewById(R.id.bookable_song_pull_refresh_list);
		// Only a pull down from the top of the list triggers onRefresh; there is no load-more from
		// the end.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshView.setOnRefreshListener(this);
		init();
		return rootView;
	}

	/**
	 * Must run after refreshView is assigned, since the ListView comes from it, and it ends by
	 * issuing the first list request.
	 */
	private void init() {
		priceInfo = (TextView) rootView.findViewById(R.id.song_price);
		// The price is shown as the raw argument string, the same value that bookSong puts into
		// the confirm dialog text.
		priceInfo.setText(price);
		mNameInput =(EditText) rootView.findViewById(R.id.song_name_input);
		bookBtn = (Button) rootView.findViewById(R.id.book_song_btn_);
		listView = refreshView.getRefreshableView();
		listView.setDivider(null);
		mAdapter = new BookableSongListAdapter(getActivity(), songs);
		mAdapter.setBookSongListener(this);
		listView.setAdapter(mAdapter);
		bookBtn.setOnClickListener(this);
		request();
	}

	/**
	 * Fetches the bookable songs for this room. Both callbacks end any running pull-refresh
	 * animation, so the spinner stops after a failure as well as after a success.
	 */
	private void request(){
		RequestParam param = RequestParam.builder(getActivity());
		param.put("livename", liveName);
		param.put("rid", rid);
		CommonUtil.request(getActivity(), "/app/1/getSongs", param, TAG,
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
						PrivaVioUtil.log(TAG, " 点歌列表结果" + response);
						// A successful reply replaces the whole list: the old rows are cleared
						// before the model's d list is added, so a repeated refresh never
						// duplicates entries.
						songs.clear();
						songs.addAll(model.getD());
						mAdapter.notifyDataSetChanged();
					}
				});
	}
	/**
	 * 请求点歌
	 *
	 * @param songId 歌曲id
	 */
	public void bookRequest(String songId) {
		// In this fragment it is called only from BookClickListener, after the user confirms the
		// dialog; the room, live name and song id identify the booking.
		RequestParam param = RequestParam.builder(getActivity());
		param.put("livename", liveName);
		param.put("rid", rid);
		param.put("songid", songId);
		CommonUtil.request(getActivity(), "/app/1/sendSong", param,
				TAG, new PrivaVioResponseHandler<BaseResponseModel>(this,BaseResponseModel.class) {

					@Override
					public void privaVioErr(int errCode, String msg) {
						alert(msg);
					}

					@Override
					public void privaVioSuccess(String response) {
						PrivaVioUtil.log(TAG, "点歌结果" + response);
						alert("点歌成功");
						// A paid booking changes the balance, so the new balance that the server
						// answers in d is posted with the booked list refresh.
						EventBus.getDefault().post(new UpdateBalanceEvent(JsonParser.parseString(response).getAsJsonObject().get("d").getAsString()));
						EventBus.getDefault().post(new BookSongSuccessEvent());
					}
				});
	}


	/**
	 * 自行点歌
	 */
	public void bookRequest(String songName,String rid) {
		// Books a free-text song name. The rid parameter shadows the field, though onClick passes
		// the field's value, and that value is sent as both rid and uid.
		RequestParam param = RequestParam.builder(getActivity());
		param.put("livename", liveName);
		param.put("rid", rid);
		param.put("uid", rid);
		param.put("name", songName);
		CommonUtil.request(getActivity(), "/app/1/sendSongEx", param,
				TAG, new PrivaVioResponseHandler<BaseResponseModel>(this,BaseResponseModel.class) {

					@Override
					public void privaVioErr(int errCode, String msg) {
						alert(msg);
						// onClick disabled the button before sending, so this callback and the
						// success callback both re-enable it; otherwise it would stay unclickable.
						bookBtn.setClickable(true);
					}

					@Override
					public void privaVioSuccess(String response) {
						bookBtn.setClickable(true );
						PrivaVioUtil.log(TAG, "自行点歌结果" + response);
						alert("点歌成功");
						// Unlike the listed-song booking, no balance update is posted here; only
						// the booked list is told to reload.
						EventBus.getDefault().post(new BookSongSuccessEvent());
					}
				});
	}
	/**
	 * Login and cost errors are reported here, not in privaVioErr, so the button is re-enabled here
	 * too.
	 */
	@Override
	public void loginErr(int errCode, String msg) {
		super.loginErr(errCode, msg);
		bookBtn.setClickable(true);
	}

	@Override
	public void costErr(int errCode, String msg) {
		super.costErr(errCode, msg);
		bookBtn.setClickable(true);
	}

	@Override
	public void onPress(MotionEvent ev) {
		if (mNameInput != null) {
			CommonUtil.log(TAG, "隐藏键盘....");
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mNameInput.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.book_song_btn_:
				// An empty name sends nothing and leaves the button enabled. Otherwise the
				// keyboard is hidden and the button stays locked until a request callback,
				// loginErr or costErr unlocks it, so repeated taps cannot send duplicate bookings.
				if (!TextUtils.isEmpty(mNameInput.getText())) {
					if (mNameInput != null) {
						InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mNameInput.getWindowToken(), 0);
					}
					bookBtn.setClickable(false);
					bookRequest(mNameInput.getText().toString(), rid);
				}
				break;
		}
	}

	/**
	 * 下拉刷新
	 * @param refreshView
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// The parameter shadows the refreshView field, but the request callbacks end the animation
		// through the field.
		request();
	}

	@Override
	public void bookSong(String id, String name) {
		dialog(name, "消费" + price + "星币",
				new BookClickListener(id));
	}

	/**
	 * Captures one song id, so the confirm click books exactly the song whose row opened the
	 * dialog.
	 */
	class BookClickListener implements View.OnClickListener {
		private String id;

		BookClickListener(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			bookRequest(id);
		}

	}

}
