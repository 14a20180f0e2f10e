/*
 * Shows the user's profile screen. Each new view fetches the profile and fills the avatar,
 * nickname, sex icon, intro, coin balance and follower and following labels, then unlocks the
 * links to other screens. Three flags gate those links: isCheckLogin waits for the first usable
 * reply, isNeedLogin is set after a logged-out reply or a log-out event, and isNeedInit stays set
 * until a profile loads. EventBus events for crops, edits, login, log-out, follows and balance
 * reach the fragment, and all but log-out and balance are re-posted to handler and applied in
 * handleMsg. An avatar change runs from crop to upload to the syncUser call, and ends with the
 * header image and mUser updated.
 */
package com.velmetra.live.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privavio.eventbus.CropEvent;
import com.privavio.extra.pulltorefresh.PullToRefreshBase;
import com.privavio.extra.pulltorefresh.PullToRefreshScrollView;
import com.privavio.http.BaseResponseModel;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.PrivaVioUploadHandler;
import com.privavio.http.RequestParam;
import com.privavio.http.UploadFileResponseModel;
import com.privavio.util.PrivaVioUtil;
import com.privavio.view.IFrescoImageView;
import com.velmetra.live.R;
import com.velmetra.live.entity.BaseUser;
import com.velmetra.live.entity.model.MainUserModel;
import com.velmetra.live.eventbus.LoginEvent;
import com.velmetra.live.eventbus.LoginOutEvent;
import com.velmetra.live.eventbus.MFavoriteEvent;
import com.velmetra.live.eventbus.UpdateBalanceEvent;
import com.velmetra.live.eventbus.UserEditEvent;
import com.velmetra.live.ui.HomeHistory;
import com.velmetra.live.ui.LoginAct;
import com.velmetra.live.ui.RechargeAct;
import com.velmetra.live.ui.SettingAct;
import com.velmetra.live.ui.UserBaseInfoAct;
import com.velmetra.live.ui.UserFansAct;
import com.velmetra.live.ui.UserFavoriteAct;
import com.velmetra.live.ui.UserHomeAct;
import com.velmetra.live.util.CommonUtil;
import com.velmetra.live.view.widget.PicSelectorMenu;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class UserFragment extends MBaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	public static final String TAG = "UserFragment";

	public static MBaseFragment newInstance() {
		UserFragment fragment = new UserFragment();
		return fragment;
	}
	
	/**
	 * These are the what codes of the messages this class posts to handler. UPLOAD_HEADER carries
	 * the cropped image path, UPDATE_USER the UserEditEvent and UPDATE_FAVORITE_NUM the finished
	 * label text. LOGIN_UPDATE carries nothing.
	 */
	private static final int UPLOAD_HEADER = 1;
	private static final int UPDATE_USER = 2;
	private static final int LOGIN_UPDATE = 3;
	private static final int UPDATE_FAVORITE_NUM = 5;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Registered with each new view, as onDestroyView unregisters.
		EventBus.getDefault().register(this);
		rootView = inflater.inflate(R.layout.user_fragment, null);
		init();
		return rootView;
	}

	private PicSelectorMenu picSelector;
	private IFrescoImageView header;
	private PullToRefreshScrollView scrollView;

	private TextView state;
	private TextView nick;
	private TextView coin;// 星币
	private TextView intro;// 简介
	private ImageView sex;
	private TextView fansInfoTv;// 粉丝
	private TextView favoriteInfoTv;// 关注

	private RelativeLayout nickContainer;
	private RelativeLayout userInfoLink;// 个人资料
	private RelativeLayout homeLink;// 主页
	private RelativeLayout fansLink;// 我的粉丝
	private RelativeLayout favoriteLink;// 我的关注
	private RelativeLayout rechargeLink;// 充值
	private RelativeLayout historyLink;// 历史
	private RelativeLayout settingLink;// 设置
	private RelativeLayout loadingBox;// 加载头像显示进度
	private ImageView loadingImage;// 加载loading图标
	private TextView uploadPro;// 上传头像进度
	private AnimationDrawable uploadAni;

	/**
	 * Cleared only by a successful profile reply and set again by loginOut, so the links that need
	 * user data stay blocked until mUser is filled.
	 */
	private boolean isNeedInit = true;// 标志用户中心是否初始化,默认需要初始化
	/**
	 * Passed to PicSelectorMenu and checked in uploadFile, so crop events carrying any other tag
	 * are ignored here.
	 */
	public static final int SOURCE_TAG_CODE_HEADER = 513;// 裁剪图片的来源(改头像)
	private boolean isNeedLogin = false;// 标志是否需要登录
	/**
	 * Set once a profile reply either succeeds or returns error code 7. The settings link waits on
	 * it because it must pass a known login state.
	 */
	private boolean isCheckLogin = false;// 标识是否进行登录状态检查

	private void init() {
		this.isShow = true;
		scrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_to_refresh_scroll_view);

		scrollView.setOnRefreshListener(this);

		userInfoLink = (RelativeLayout) rootView
				.findViewById(R.id.user_info_linker);
		userInfoLink.setOnClickListener(this);

		homeLink = (RelativeLayout) rootView.findViewById(R.id.home_linker);
		homeLink.setOnClickListener(this);

		historyLink = (RelativeLayout) rootView.findViewById(R.id.history_linker);
		historyLink.setOnClickListener(this);
		
		fansLink = (RelativeLayout) rootView.findViewById(R.id.user_fans_linker);
		fansLink.setOnClickListener(this);

		favoriteLink = (RelativeLayout) rootView.findViewById(R.id.favorite_linker);
		favoriteLink.setOnClickListener(this);

		rechargeLink = (RelativeLayout) rootView.findViewById(R.id.buy_linker);
		rechargeLink.setOnClickListener(this);

		settingLink = (RelativeLayout) rootView.findViewById(R.id.setting_linker);
		settingLink.setOnClickListener(this);

		nickContainer = (RelativeLayout) rootView.findViewById(R.id.nick_container);
		state = (TextView) rootView.findViewById(R.id.loading_state);

		header = (IFrescoImageView) rootView.findViewById(R.id.user_header);
		header.setOnClickListener(this);
		header.setImageURI(Uri.parse("res:///" + R.drawable.default_user_header));
		
		nick = (TextView) rootView.findViewById(R.id.nick);
		sex = (ImageView) rootView.findViewById(R.id.sex_icon);
		intro = (TextView) rootView.findViewById(R.id.intro);
		coin = (TextView) rootView.findViewById(R.id.balance);
		fansInfoTv = (TextView) rootView.findViewById(R.id.user_fans_info);
		favoriteInfoTv = (TextView) rootView.findViewById(R.id.user_favorite_info);

		loadingBox = (RelativeLayout) rootView.findViewById(R.id.loading_box);
		loadingImage = (ImageView) rootView
				.findViewById(R.id.loading_header_view);
		uploadPro = (TextView) rootView.findViewById(R.id.header_upload_pro);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		uploadAni = (AnimationDrawable) loadingImage.getBackground();

		// The profile is fetched for every new view, so a view built again after a load shows
		// it too.
		this.request(0);
	}

	@Override
	public void onClick(View v) {
		// While login is needed, the avatar and profile links open the login screen and the other
		// user links only alert. History is routed through intentWithInit, so it too waits for
		// login and init. Settings is the only link gated on isCheckLogin instead.
		switch (v.getId()) {
		case R.id.user_header:
			if (isNeedLogin) {
				this.goLogin();
			} else {
				editHeader();
			}
			break;
		case R.id.user_info_linker:
			if (isNeedLogin) {
				this.goLogin();
			} else if (isNeedInit) {
				this.alert("正在初始化,请稍后...");
			} else {
				Intent iUser = new Intent(getActivity(), UserBaseInfoAct.class);
				iUser.putExtra("extra_base_user_info", this.mUser);// 传递用户的资料
				// 如果需要登陆或者正在初始化
				this.intentWithInit(iUser);
			}
			break;
		case R.id.home_linker:
			Intent home = new Intent(getActivity(), UserHomeAct.class);
			if (isNeedLogin) {
				this.alert("请先登录");
			} else if (isNeedInit) {
				this.alert("正在初始化,请稍后...");
			} else {
				home.putExtra("extra_user_id", mUser.getId());// 传递用户ID
				this.intentWithInit(home);
			}
			break;
		case R.id.history_linker:
			Intent history = new Intent(getActivity(), HomeHistory.class);
			this.intentWithInit(history);
			break;
		case R.id.user_fans_linker:
			Intent fans = new Intent(getActivity(), UserFansAct.class);
			if (isNeedLogin) {
				this.alert("请先登录");
			} else if (isNeedInit) {
				this.alert("正在初始化,请稍后...");
			} else {
				fans.putExtra("extra_user_id", mUser.getId());
				fans.putExtra("extra_is_self", true);
				this.intentWithInit(fans);
			}
			break;
		case R.id.favorite_linker:
			Intent favorite = new Intent(getActivity(), UserFavoriteAct.class);
			if (isNeedLogin) {
				this.alert("请先登录");
			} else if (isNeedInit) {
				this.alert("正在初始化,请稍后...");
			} else {
				favorite.putExtra("extra_user_id", mUser.getId());
				favorite.putExtra("extra_is_self", true);
				this.intentWithInit(favorite);
			}
			break;
		case R.id.buy_linker:
			Intent recharge = new Intent(getActivity(), RechargeAct.class);
			if (isNeedLogin) {
				this.alert("请先登录");
			} else if (isNeedInit) {
				this.alert("正在初始化,请稍后...");
			} else {
				recharge.putExtra("extra_user_coin_value", currentCoin);
				this.intentWithInit(recharge);
			}
			
			break;
		case R.id.setting_linker:
			Intent setting = new Intent(getActivity(), SettingAct.class);
			if (!isCheckLogin) {
				this.alert("正在初始化,请稍后...");
				return;
			}
			// Read after isCheckLogin is set, so this flag reflects the latest profile reply or
			// log-out.
			setting.putExtra("extra_is_login", !isNeedLogin);
			this.startActivity(setting);
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// Runs the work that the event subscribers deferred by posting to handler, choosing it by
		// the codes defined above.
		switch (msg.what) {
		case UPLOAD_HEADER:
			this.uploadHeader(msg.obj.toString());
			break;
		case UPDATE_USER:
			updateUserByEdit((UserEditEvent) msg.obj);
			break;
		case LOGIN_UPDATE:
			request(0);
			break;
		case UPDATE_FAVORITE_NUM:
			// The text is built in updateFavoriteNum, so only the label is set here.
			favoriteInfoTv.setText(msg.obj.toString());
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Mode 1 marks a pull-to-refresh, so the reply ends the refresh animation, and an error
		// code 7 then runs the full loginOut reset.
		request(1);
	}

	private void goLogin() {
		Intent login = new Intent(getActivity(), LoginAct.class);
		startActivityForResult(login, 136);
	}

	/**
	 * Login is checked before init, so a logged-out user sees the login prompt even though
	 * isNeedInit is also set.
	 */
	private void intentWithInit(Intent intent) {
		// 如果需要登陆
		if (isNeedLogin) {
			this.alert("请先登录");
		} else if (isNeedInit) {// 正在初始化
			this.alert("正在初始化,请稍后...");
		} else {
			startActivity(intent);
		}
	}

	private void editHeader() {
		CommonUtil.log(TAG, "点击了头像");
		// 如果需要登陆
		if (isNeedLogin) {
			this.alert("请先登录");
		} else if (isNeedInit) {// 正在初始化
			this.alert("正在初始化,请稍后...");
		} else {
			// The menu is created on first use and reused after that.
			if (picSelector == null) {
				// 来源改头像
				picSelector = new PicSelectorMenu(getActivity(),
						SOURCE_TAG_CODE_HEADER);
			}
			picSelector.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	// 从camera 或是本地选择照片（1、拍照剪裁； 2、相册选择剪裁）
	@Subscribe
	public void uploadFile(CropEvent event) {
		if (event.getSourceTagCode() == SOURCE_TAG_CODE_HEADER
				&& event.getPath() != null) {
			// Nothing is uploaded in the subscriber itself; the path goes through handler to
			// handleMsg, which calls uploadHeader.
			Message msg = handler.obtainMessage();
			msg.what = UPLOAD_HEADER;
			msg.obj = event.getPath();
			handler.sendMessage(msg);
		}
	}

	public void uploadHeader(String path) {// 该路径是剪裁后的图片
		PrivaVioUtil.log(TAG, "新头像图片路径:" + path);
		// 加载动画显示
		if (loadingBox.getVisibility() == View.GONE) {
			loadingBox.setVisibility(View.VISIBLE);
			uploadAni.start();
		}
		CommonUtil
				.uploadFile(
						path,
						new PrivaVioUploadHandler<UploadFileResponseModel>(
								UploadFileResponseModel.class) {

							@Override
							public void privaVioErr(int errCode, String msg) {
								alert(msg);
								if (loadingBox.getVisibility() == View.VISIBLE) {
									loadingBox.setVisibility(View.GONE);
									uploadAni.stop();
								}
							}

							@Override
							public void privaVioSuccess(String response) {
								PrivaVioUtil.log(TAG, "上传结果" + response);
								// The loading box stays visible here and is hidden only when the
								// syncUser call in updateHeader replies.
								updateHeader(model.getUrl());
								// The header shows the new picture straight away, before the
								// profile is saved, and updateHeader sets it again on success.
								String picUrl = getString(R.string.upload_host) + model.getUrl();
								header.setImageURI(Uri.parse(picUrl));
							}

							@Override
							public void privaVioProgress(long bytesWritten,
									long totalSize) {
								PrivaVioUtil.log("上传进度", bytesWritten + "@@@@@" + totalSize);
								// 更新进度
								uploadPro
										.setText((int) (bytesWritten * 100 / totalSize)
												+ "%");
							}
						});
	}

	private void updateHeader(final String url) {
		// Only the relative URL returned by the upload is sent and stored; the upload_host prefix
		// is added just for display.
		RequestParam param = RequestParam.builder(getActivity());
		param.put("avatar", url);
		CommonUtil.request(getActivity(), "/app/1/syncUser",
				param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this,
						BaseResponseModel.class) {

					@Override
					public void privaVioErr(int errCode, String msg) {
						alert(msg);
						if (loadingBox.getVisibility() == View.VISIBLE) {
							loadingBox.setVisibility(View.GONE);
							uploadAni.stop();
						}
					}

					@Override
					public void privaVioSuccess(String response) {
						PrivaVioUtil.log(TAG, "提交保存头像结果" + response);
						if (loadingBox.getVisibility() == View.VISIBLE) {
							loadingBox.setVisibility(View.GONE);
							uploadAni.stop();// 关闭动画
						}
						String picUrl = getString(R.string.upload_host) + url;
						header.setImageURI(Uri.parse(picUrl));
						
						// The URL is stored in mUser so later screens opened from here get the new
						// avatar; a log-out meanwhile has cleared mUser.
						if (mUser != null) {
							mUser.setAvatar(url);
						}
						
						alert("修改成功");
					}
				});
	}

	/**
	 * Holds the mode of the latest request: 0 for the load from init or after login, 1 for
	 * pull-to-refresh. The callbacks read this field when the reply arrives.
	 */
	private int mOpera = 0;
	/**
	 * This stays null until a profile loads and goes back to null on loginOut. The click handlers
	 * read its id only after the isNeedLogin and isNeedInit checks pass.
	 */
	public BaseUser mUser = null;

	private void request(int opera) {
		mOpera = opera;
		RequestParam param = RequestParam.builder(getActivity());
		CommonUtil.request(getActivity(), "/app/1/getProfile",
				param, TAG, new PrivaVioResponseHandler<MainUserModel>(
						MainUserModel.class) {

					@Override
					public void privaVioErr(int errCode, String msg) {
						if (mOpera == 1 && scrollView != null) {
							scrollView.onRefreshComplete();
						}
						// Error code 7 is treated as logged out. During a refresh, the screen
						// already holds user data, so loginOut clears it. On a first load the
						// fields are still defaults, so only the flags and the prompt change. Any
						// other error only alerts and leaves all flags as they were.
						if (errCode == 7) {
							if (mOpera == 1) {// 刷新
								loginOut(null);
							} else {
								isCheckLogin = true;
								isNeedLogin = true;
								state.setText("点击登录");
							}
						} else {
							alert(msg);
						}
					}

					@Override
					public void privaVioSuccess(String response) {
						if (mOpera == 1 && scrollView != null) {
							scrollView.onRefreshComplete();
						}
						PrivaVioUtil.log(TAG, "用户中心初始化结果" + response);
						mUser = model.getD();
						// Returning here leaves the flags unchanged, so the links stay gated.
						if (mUser == null) {
							alert("初始化失败！");
							return;
						}

						// 让登录按钮消失
						if (state.getVisibility() == View.VISIBLE) {
							state.setVisibility(View.INVISIBLE);
						}

						String picUrl = getString(R.string.upload_host)
								+ mUser.getAvatar();
						header.setImageURI(Uri.parse(picUrl));

						if (nickContainer.getVisibility() == View.INVISIBLE) {
							nickContainer.setVisibility(View.VISIBLE);
						}

						nick.setText(mUser.getNick());

						if (mUser.getSex().equals("男")) {
							sex.setImageResource(R.mipmap.male_icon);
						} else {
							sex.setImageResource(R.mipmap.female_icon);
						}

						intro.setText(mUser.getIntro());

						coin.setText(mUser.getCoin() + "星币");
						// The label shows the raw string, but a value that doesn't parse leaves
						// currentCoin at 0 for the recharge screen.
						try {
							currentCoin = Long.parseLong(mUser.getCoin());
						} catch (NumberFormatException e) {
							currentCoin = 0l;
						}

						fansInfoTv.setText("我的粉丝 "
								+ mUser.getFollowers());

						// A followings value that doesn't parse keeps the previous count. For
						// example, "12" gives the label with 12 appended, and "0" gives the plain
						// label.
						try {
							currentFavoriteNum = Integer.parseInt(mUser.getFollowings());
						} catch (NumberFormatException e) {
							
						}
						favoriteInfoTv.setText(currentFavoriteNum == 0?"我的关注":"我的关注 " + currentFavoriteNum);

						// The flags are set only after every field is filled, so a link can't open
						// with half-loaded data.
						isCheckLogin = true;
						isNeedInit = false;
						isNeedLogin = false;
					}
				});
	}

	@Subscribe
	public void onUpdateUser(UserEditEvent event) {// 在修改编辑页面修改了其中的某一项时触发的事件
		Message msg = handler.obtainMessage();
		msg.what = UPDATE_USER;
		msg.obj = event;
		handler.sendMessage(msg);
	}

	/**
	 * Replaces mUser with the edited user and refreshes only the view for the given code: 1 the
	 * avatar, 2 the nickname, 4 the sex icon, 6 the intro. Any other code only replaces mUser.
	 */
	public void updateUserByEdit(UserEditEvent event) {
		try {
			mUser = event.getUser();
			switch (event.getCode()) {
			case 1:
				if (header != null) {
					header.setImageURI(Uri.parse(getString(R.string.upload_host) + mUser.getAvatar()));
				}
				break;
			case 2:
				if (nick != null)
					nick.setText(mUser.getNick());
				break;
			case 4:
				if (sex != null) {
					if (mUser.getSex().equals("男")) {
						sex.setImageResource(R.mipmap.male_icon);
					} else {
						sex.setImageResource(R.mipmap.female_icon);
					}
				}
				break;
			case 6:
				if (intro != null) {
					intro.setText(mUser.getIntro());
				}
				break;
			}
		} catch (NullPointerException e) {
			
		}
	}
	
	/**
	 * 退出登录，重置用户中心的显示
	 * @param event
	 */
	@Subscribe
	public void loginOut(LoginOutEvent event) {
		// The event argument is not read, which lets request call this with null. Resetting both
		// counters means later follow events count up from zero.
		mUser = null;
		isNeedLogin = true;
		isNeedInit = true;
		// 让登录按钮显示
		if (nickContainer.getVisibility() == View.VISIBLE) {
			nickContainer.setVisibility(View.INVISIBLE);
		}
		// The login text is set only when the prompt was hidden, so a prompt already showing keeps
		// its text.
		if (state.getVisibility() == View.INVISIBLE) {
			state.setVisibility(View.VISIBLE);
			state.setText("点击登录");
		}
		
		header.setImageURI(Uri.parse("res:///" + R.drawable.default_user_header));
		sex.setImageResource(R.mipmap.male_icon);
		nick.setText("--");
		intro.setText("");
		coin.setText("");
		currentCoin = 0l;
		currentFavoriteNum = 0;
		favoriteInfoTv.setText("我的关注");
		fansInfoTv.setText("我的粉丝");
	}

	@Subscribe
	public void loginSuccess(LoginEvent event) {
		// Handled in handleMsg as request(0), a full first-load pass rather than a refresh.
		handler.sendEmptyMessage(LOGIN_UPDATE);
	}

	private int currentFavoriteNum = 0;
	
	@Subscribe
	public void updateFavoriteNum(MFavoriteEvent event) {
		Message msg = handler.obtainMessage();
		msg.what = UPDATE_FAVORITE_NUM;
		// The count never goes below zero. From 1, an unfollow gives the label with 0; from 0, it
		// gives the plain label.
		if (event.isFavorite()) {
			currentFavoriteNum ++;
			msg.obj = "我的关注 " + currentFavoriteNum;
		} else {
			if (currentFavoriteNum > 0) {
				currentFavoriteNum --;
				msg.obj = "我的关注 " + currentFavoriteNum;
			} else {
				msg.obj = "我的关注";
			}
		}
		handler.sendMessage(msg);
	}
	
	private long currentCoin = 0l;
	@Subscribe
	public void updateCoin(UpdateBalanceEvent event) {
		try {
			// Applied directly, not through handler. A value that doesn't parse leaves both the
			// balance and the label unchanged.
			currentCoin = Long.parseLong(event.getCurrentCoin());
			coin.setText(currentCoin + "星币");
		} catch (NumberFormatException e) {
			
		}
	}
	
	@Override
	public void onDestroyView() {
		// Balances the registration made in onCreateView.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
