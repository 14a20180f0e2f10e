/*
 * Shows a user's profile, or an anchor's room info, for the user id passed in the launching
 * intent. onCreate checks that id, binds the views in init, and then calls request. When
 * getUserInfo succeeds, the result is stored in user and initViewWithResult fills every view from
 * it. Clicks then lead to follow or unfollow, report, room entry or the follow and fan lists, and
 * these rely on user having been set by that first response. After a confirmed follow change, the
 * two buttons are toggled and an MFavoriteEvent is posted on EventBus so other subscribers learn
 * the new state.
 */
package com.velmetra.live.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.http.BaseResponseModel;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;
import com.velmetra.live.adapter.UserMedalRecycleViewAdapter;
import com.velmetra.live.config.PrivaVioConfig;
import com.velmetra.live.entity.MainUser;
import com.velmetra.live.entity.UserMedal;
import com.velmetra.live.entity.model.RoomModel;
import com.velmetra.live.entity.model.UserHomeModel;
import com.velmetra.live.eventbus.MFavoriteEvent;
import com.velmetra.live.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页 或 主播房间信息页面
 */
public class UserHomeAct extends BaseAct implements View.OnClickListener {
	/**
	 * A missing or empty user id makes onCreate finish at once. A missing or empty model name
	 * gives the default title and marks the page as the viewer's own.
	 */
	public static final String EXTRA_USER_ID = "extra_user_id";
	public static final String EXTRA_MODEL_NAME = "extra_model_name";

	public static final String TAG = "UserHomeAct";
	/**
	 * Level numbers and progress ratios from the latest response. They are overwritten on every
	 * fill, and the ratios are fractions that get scaled to whole percents.
	 */
	private float starLvPro = 0;
	private int currentStarLv = 0, nextStarLv = 1;
	private float richLvPro = 0;
	private int currentRichLv = 0, nextRichLv = 1;

	//未关注\关注状态 的布局
	private Button reportBtn,favoriteBtn, unFavoriteBtn;
	private LinearLayout bottomBar;

	private TextView modelName, favoriteTv,
			fansTv,liveState, userIdTv, nick, currentStarProTv,currentRichProTv,addressTv,introTv;
	private ImageView currentStarLvIcon, currentRichLvIcon, sex;
	private ProgressBar starLvProBar,richLvProBar;
	private FrescoImageView header;
	private View line;

	private RelativeLayout starLvBox;
	private View starLvBottomLine;
	private String mUid, modelTitle;
	private RecyclerView mMedalListView;
	/**
	 * The adapter holds this same list. It must be changed in place and then notified, never
	 * reassigned, or the adapter keeps showing the old list.
	 */
	private List<UserMedal> medals = new ArrayList<UserMedal>();
	private UserMedalRecycleViewAdapter mAdapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Stays null until getUserInfo succeeds with a payload.
	 */
	private MainUser user;
	private ImageView nextStarLvIcon,nextRichLvIcon;
	private FrescoImageView topBg;
	/**
	 * Set only from the missing model name. The server's isIsself flag separately decides whether
	 * the bottom bar appears.
	 */
	private boolean isSelf=false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUid = getIntent().getStringExtra(EXTRA_USER_ID);
		// finish() is called without setContentView, so init and request never run for a launch
		// that has no id.
		if (mUid == null || mUid.equals("")) {
			finish();
		} else {
			modelTitle = getIntent().getStringExtra(EXTRA_MODEL_NAME);
			if (modelTitle == null || modelTitle.equals("")){
				modelTitle="我的主页";
				isSelf=true;
			}
			// The layout must be set before init looks up views, and request comes last because
			// its response writes into those views.
			setContentView(R.layout.user_home);
			findViewById(R.id.top_back_btn).setOnClickListener(this);
			init();
			request();
		}
	}

	private void init() {
		modelName= (TextView) findViewById(R.id.model_name);
		modelName.setText(modelTitle);
		topBg= (FrescoImageView) findViewById(R.id.user_home_bg_image);
		Uri uri = Uri.parse("res:///" + R.drawable.user_home_top_bg);
		topBg.setImageURI(uri);
		header = (FrescoImageView) findViewById(R.id.header);
		sex = (ImageView) findViewById(R.id.sex_icon);
		liveState = (TextView) findViewById(R.id.live_state);
		line = findViewById(R.id.mid_line);
		favoriteTv = (TextView) findViewById(R.id.favorite_linker);
		fansTv = (TextView) findViewById(R.id.fans_linker);
		nick = (TextView) findViewById(R.id.nick);

		currentStarLvIcon = (ImageView) findViewById(R.id.current_start_lv_icon);
		nextStarLvIcon = (ImageView) findViewById(R.id.next_start_lv_icon);
		currentStarProTv = (TextView) findViewById(R.id.progress_bar_value);
		starLvProBar = (ProgressBar) findViewById(R.id.star_lv_progress_bar);

		currentRichLvIcon = (ImageView) findViewById(R.id.current_rich_lv_icon);
		nextRichLvIcon = (ImageView) findViewById(R.id.next_rich_lv_icon);
		currentRichProTv = (TextView) findViewById(R.id.rich_progress_bar_value);
		richLvProBar = (ProgressBar) findViewById(R.id.rich_lv_progress_bar);

		//勋章
		mMedalListView = (RecyclerView) findViewById(R.id.user_medal_list_view);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mMedalListView.setLayoutManager(layoutManager);
		mAdapter = new UserMedalRecycleViewAdapter(this, medals);
		mMedalListView.setAdapter(mAdapter);

		userIdTv = (TextView) findViewById(R.id.user_id);
		addressTv = (TextView) findViewById(R.id.user_address);
		introTv = (TextView) findViewById(R.id.user_intro);

		bottomBar = (LinearLayout) findViewById(R.id.bottom_menu_bar);
		favoriteBtn = (Button) findViewById(R.id.favorite_btn);
		unFavoriteBtn = (Button) findViewById(R.id.un_favorite_btn);
		reportBtn = (Button) findViewById(R.id.report_btn);
		starLvBox = (RelativeLayout) findViewById(R.id.star_lv_container);
		starLvBottomLine = findViewById(R.id.first_box_divider);
	}

	/**
	 * Precondition: user is non-null, which the getUserInfo handler checks before calling this.
	 */
	private void initViewWithResult() {
		if (!user.isIsself()) {
			// Checking for GONE means the bar, its listeners and the initial button state are set
			// only on the first fill for a non-self user. Later fills leave them as they are.
			if (bottomBar.getVisibility() == View.GONE) {
				bottomBar.setVisibility(View.VISIBLE);
				unFavoriteBtn.setOnClickListener(this);
				favoriteBtn.setOnClickListener(this);
				if (user.isFollowed()) {
					if (favoriteBtn.getVisibility() == View.VISIBLE) {
						favoriteBtn.setVisibility(View.GONE);
					}
					if (unFavoriteBtn.getVisibility() == View.GONE) {
						unFavoriteBtn.setVisibility(View.VISIBLE);
					}
				} else {
					if (favoriteBtn.getVisibility() == View.GONE) {
						favoriteBtn.setVisibility(View.VISIBLE);
					}
					if (unFavoriteBtn.getVisibility() == View.VISIBLE) {
						unFavoriteBtn.setVisibility(View.GONE);
					}
				}
				reportBtn.setOnClickListener(this);
			}
		}
		// The avatar URL is built by adding the returned avatar name to a fixed upload path.
		header.setImageURI(Uri.parse(getString(R.string.upload_host) + user.getAvatar()));
		// Only the exact value "男" gets the male icon; every other value gets the female icon.
		if (user.getSex().equals("男")) {
			sex.setImageResource(R.mipmap.male_bg_icon);
		} else {
			sex.setImageResource(R.mipmap.female_bg_icon);
		}
		// A positive integer livename marks an anchor. For example, "1024" gives true, while "0",
		// "-3" or "abc" leave it false, and the parse exception is swallowed.
		boolean isAnchor = false;
		try{
			int livename=Integer.parseInt(user.getLivename());
			if (livename> 0)
				isAnchor=true;
			else
				isAnchor=false;
		}catch (NumberFormatException e){
			// 非数字的房间号视为非主播
		}
		if (isAnchor) {
			if (liveState.getVisibility() == View.INVISIBLE) {
				liveState.setVisibility(View.VISIBLE);
			}
			if (line.getVisibility() == View.INVISIBLE) {
				line.setVisibility(View.VISIBLE);
			}
			SpannableStringBuilder stateTitle = new SpannableStringBuilder();
			String stateLabel = "";
			// Only the exact string "1" counts as live; any other value shows the waiting label.
			if (user.getLivestatus().equals("1")) {
				stateLabel = "TA的舞台：正在直播...";
			} else {
				stateLabel = "TA的舞台：等待直播...";
			}
			stateTitle.append(stateLabel);
			// Index 6 skips the six-character prefix "TA的舞台：", so only the status text after the
			// colon is colored orange.
			stateTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_FC563C)), 6, stateLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			liveState.setText(stateTitle);
			liveState.setOnClickListener(this);
		} else {
			if (liveState.getVisibility() == View.VISIBLE) {
				liveState.setVisibility(View.INVISIBLE);
			}
			if (line.getVisibility() == View.VISIBLE) {
				line.setVisibility(View.INVISIBLE);
			}
		}
		favoriteTv.setText("关注：" + user.getFollowings());
		fansTv.setText("粉丝：" + user.getFollowers());
		favoriteTv.setOnClickListener(this);
		fansTv.setOnClickListener(this);
		nick.setText("昵称：" + user.getNick());

		// The star-level box is shown only for anchors. The rich level below is filled for
		// everyone.
		if (isAnchor) {
			if(starLvBox.getVisibility()==View.GONE){
				starLvBox.setVisibility(View.VISIBLE);
			}
			if(starLvBottomLine.getVisibility()==View.GONE){
				starLvBottomLine.setVisibility(View.VISIBLE);
			}

			try {
				// A level that cannot be parsed falls back to 0, the first icon.
				currentStarLv= Integer.parseInt(user.getAnchorlvl());
			}catch (NumberFormatException e){
				currentStarLv=0;
			}
			// STAR_LV_ICONS is read only up to index 40. For example, level 40 shows icon 40, and
			// its next level, 41, is clamped back to icon 40 too.
			if(currentStarLv<41){
				currentStarLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[currentStarLv]);
			}else {
				currentStarLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[40]);
			}
			nextStarLv= currentStarLv +1;
			if(nextStarLv< 41){
				nextStarLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[nextStarLv]);
			}else {
				nextStarLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[40]);
			}
			try {
				starLvPro= Float.parseFloat(user.getAnchorratio());
			}catch (NumberFormatException e){
				starLvPro=0;
			}
			// The ratio is a fraction and the cast truncates. For example, "0.375" becomes 37.5
			// and then 37, so the label reads "37%" and the bar is set to 37.
			int sp= (int) (starLvPro *100);
			currentStarProTv.setText(sp+"%");
			starLvProBar.setProgress(sp);
		}else {
			if(starLvBox.getVisibility()==View.VISIBLE){
				starLvBox.setVisibility(View.GONE);
			}
			if(starLvBottomLine.getVisibility()==View.VISIBLE){
				starLvBottomLine.setVisibility(View.GONE);
			}
		}

		//不管是不是歌星，都有富豪等级
		try {
			currentRichLv= Integer.parseInt(user.getRichlvl());
		}catch (NumberFormatException e){
			currentRichLv=0;
		}
		// RICH_LV_ICONS is read only up to index 34. For example, level 34 gives a next level of
		// 35, which is shown as icon 34.
		if(currentRichLv< 35){
			currentRichLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[currentRichLv]);
		}else {
			currentRichLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[34]);
		}
		nextRichLv= currentRichLv +1;
		if(nextRichLv< 35){
			nextRichLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[nextRichLv]);
		}else {
			nextRichLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[34]);
		}
		try {
			richLvPro= Float.parseFloat(user.getRichratio());
		}catch (NumberFormatException e){
			richLvPro=0;
		}
		int rp= (int) (richLvPro *100);
		currentRichProTv.setText(rp+"%");
		richLvProBar.setProgress(rp);

		//奖牌信息
		medals.clear();
		// Clearing and refilling the shared list in place, then notifying, is what lets the
		// adapter show the new medals.
		medals.addAll(user.getMedals());
		mAdapter.notifyDataSetChanged();

		userIdTv.setText("ID：" + user.getId());
		addressTv.setText("地区：" + user.getAddr());
		introTv.setText("签名：" + user.getIntro());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back_btn:
				onBackPressed();
				break;
			//关注
			case R.id.favorite_linker:
				// isSelf is passed along with the id so the list screen knows whose lists it is
				// showing.
				if (mUid != null && !mUid.equals("")) {
					Intent favorite = new Intent(this, UserFavoriteAct.class);
					favorite.putExtra("extra_user_id", mUid);
					favorite.putExtra("extra_is_self",isSelf);
					startActivity(favorite);
				}
				break;
			//关注按钮
			case R.id.favorite_btn:
				favorite(true);
				break;
			//取消关注
			case R.id.un_favorite_btn:
				favorite(false);
				break;
			//举报按钮
			case R.id.report_btn:
				report();
				break;
			case R.id.live_state:
				//enter room
				if (user != null) {
					requestRoom(user);
				}
				break;
			case R.id.fans_linker:
				if (mUid != null && !mUid.equals("")) {
					Intent fans = new Intent(this, UserFansAct.class);
					fans.putExtra("extra_user_id", mUid);
					fans.putExtra("extra_is_self", isSelf);
					startActivity(fans);
				}
				break;
		}
	}

	private void request() {
		RequestParam param = RequestParam.builder(this);
		param.put("uid", mUid);
		CommonUtil.request(this, "/app/1/getUserInfo", param, TAG, new PrivaVioResponseHandler<UserHomeModel>(this, UserHomeModel.class, this) {
			@Override
			public void privaVioErr(int errCode, String msg) {
				alert(msg);
			}

			@Override
			public void privaVioSuccess(String response) {
				PrivaVioUtil.log(TAG, "取个人信息结果" + response);
				// model holds the parsed UserHomeModel. A null payload leaves the views unfilled
				// with no message.
				user = model.getD();
				if (user != null) {
					initViewWithResult();
				}
			}
		});
	}

	/**
	 * 进入直播间
	 */
	public void requestRoom(MainUser u) {
		RequestParam param = RequestParam.builder(this);
		// Room entry sends the user's livename and uses the user id as rid. On success, the room
		// payload goes to MainRoom as extra_main_room_info.
		param.put("livename", u.getLivename());
		param.put("rid", u.getId());
		CommonUtil.request(this, "/app/1/enterroom", param, TAG, new PrivaVioResponseHandler<RoomModel>(this, RoomModel.class, this) {
			@Override
			public void privaVioErr(int errCode, String msg) {
				alert(msg);
			}

			@Override
			public void privaVioSuccess(String response) {
				PrivaVioUtil.log(TAG, "请求进入直播房间结果：" + response);
				Intent intent = new Intent(UserHomeAct.this, MainRoom.class);
				intent.putExtra("extra_main_room_info", model.getD());
				startActivity(intent);
			}
		});
	}

	/**
	 * 关注按钮 (取消关注)
	 */
	public void favorite(boolean isFavorite) {
		// Follow is sent at once, but unfollow waits for the dialog's confirm action. Both use the
		// loaded user's id rather than mUid.
		if (isFavorite) {//关注
			favoriteUser(user.getId(), isFavorite);
		} else {
			dialog("残忍取消", "继续关注", R.color.orange_FC563C, R.color.first_text_424242, "是否取消关注", "取消关注该用户", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					favoriteUser(user.getId(), false);
				}
			});
		}
	}

	/**
	 * 关注用户请求
	 */
	private void favoriteUser(String uid, final boolean isFavor) {
		RequestParam param = RequestParam.builder(this);
		param.put("uid", uid);
		String api;
		// The flag picks addFollow or cancelFollow; both take the same uid parameter.
		if (isFavor) {
			api = "/app/1/addFollow";
		} else {
			api = "/app/1/cancelFollow";
		}
		CommonUtil.request(this, api, param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this, BaseResponseModel.class) {
			@Override
			public void privaVioErr(int errCode, String msg) {
				alert(msg);
			}

			@Override
			public void privaVioSuccess(String response) {
				// Buttons change only after the server confirms, so a failed request leaves the
				// shown state unchanged. The event then carries the new state.
				if (isFavor) {
					if (favoriteBtn.getVisibility() == View.VISIBLE) {
						favoriteBtn.setVisibility(View.GONE);
					}
					if (unFavoriteBtn.getVisibility() == View.GONE) {
						unFavoriteBtn.setVisibility(View.VISIBLE);
					}
					//发送关注状态改变事件
					EventBus.getDefault().post(new MFavoriteEvent(true));
				} else {
					if (favoriteBtn.getVisibility() == View.GONE) {
						favoriteBtn.setVisibility(View.VISIBLE);
					}
					if (unFavoriteBtn.getVisibility() == View.VISIBLE) {
						unFavoriteBtn.setVisibility(View.GONE);
					}
					EventBus.getDefault().post(new MFavoriteEvent(false));
				}
				PrivaVioUtil.log(TAG, "关注用户结果" + response);
			}
		});
	}

	public void report() {
		// The report is sent only when the dialog's confirm action is pressed.
		dialog("举报", "取消", R.color.orange_FC563C, R.color.first_text_424242, "举报完家", "政治、暴力和色情等行为", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReport(user.getId());
			}
		});
	}

	/**
	 * 发送用户举报请求
	 */
	private void sendReport(String uid) {
		RequestParam param = RequestParam.builder(this);
		param.put("uid", uid);
		CommonUtil.request(this, "/app/1/reportUser", param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this, BaseResponseModel.class) {
			@Override
			public void privaVioErr(int errCode, String msg) {
				alert(msg);
			}

			@Override
			public void privaVioSuccess(String response) {
				// The reply body is only logged; success is reported to the user as a fixed
				// message.
				alert("举报成功");
				PrivaVioUtil.log(TAG, "举报结果" + response);
			}
		});
	}

	@Override
	public void requestStart() {
		// Shows the in-progress indicator under this activity's TAG until requestFinish calls
		// done().
		showDoing(TAG, null);
	}

	@Override
	public void requestFinish() {
		done();
	}
}
