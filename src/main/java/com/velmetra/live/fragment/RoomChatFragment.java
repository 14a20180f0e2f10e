/*
 * Runs a live room's chat panel. It connects a WebSocket to the room's address and turns each
 * incoming JSON message into a chat list row, an EventBus event or a queued scrolling notice.
 * Those notices are drawn one at a time in a danmaku view. Socket callbacks do not touch views
 * directly; they post handler messages that handleMsg applies to the adapter, the notice queue and
 * the broadcast label. Two daemon timers drive the panel: one polls every second to feed the
 * notice queue to an idle danmaku view, the other checks every ten seconds and reconnects a closed
 * socket. onCreateView and onActivityCreated start this work, and onDestroyView undoes it, so a
 * rebuilt view begins with fresh timers, tasks and registration.
 */
package com.velmetra.live.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.SystemApp;
import com.velmetra.live.adapter.RoomChatMsgListAdapter;
import com.velmetra.live.adapter.holder.MsgViewHolder;
import com.velmetra.live.api.IBaseCacheStuffer;
import com.velmetra.live.emotion.EmotionManager;
import com.velmetra.live.emotion.EmotionWithSizeManager;
import com.velmetra.live.entity.anim.GiftAnimMsg;
import com.velmetra.live.entity.msg.AdminMsg;
import com.velmetra.live.entity.msg.AgreeSongMsg;
import com.velmetra.live.entity.msg.BaseMsg;
import com.velmetra.live.entity.msg.BroadcastMsg;
import com.velmetra.live.entity.msg.CommonMsg;
import com.velmetra.live.entity.msg.FlowerMsg;
import com.velmetra.live.entity.msg.FlyWordMsg;
import com.velmetra.live.entity.msg.GiftMsg;
import com.velmetra.live.entity.msg.JoinMsg;
import com.velmetra.live.entity.msg.KickUserMsg;
import com.velmetra.live.entity.msg.LVMsg;
import com.velmetra.live.entity.msg.MsgFUser;
import com.velmetra.live.entity.msg.MsgGift;
import com.velmetra.live.entity.msg.MsgItem;
import com.velmetra.live.entity.msg.MsgTUser;
import com.velmetra.live.entity.msg.MuteMsg;
import com.velmetra.live.entity.msg.PrivateMsg;
import com.velmetra.live.entity.msg.ScrollGiftMsg;
import com.velmetra.live.eventbus.AnchorLvEvent;
import com.velmetra.live.eventbus.FlyWordReceiveEvent;
import com.velmetra.live.eventbus.KickOutEvent;
import com.velmetra.live.eventbus.LiveStopAndStartEvent;
import com.velmetra.live.eventbus.MsgSettingEvent;
import com.velmetra.live.eventbus.OnlineChangeEvent;
import com.velmetra.live.eventbus.ReceivedPrivateMsgEvent;
import com.velmetra.live.eventbus.UpdateOnlineNumEvent;
import com.velmetra.live.ui.MainRoom;
import com.velmetra.live.util.CommonUtil;
import com.velmetra.live.view.widget.RoomBottomPopWin;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.ScrollNoticeWord;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.util.SystemClock;
import master.flame.danmaku.ui.widget.DanmakuView;

@SuppressWarnings("deprecation")
@Deprecated
public class RoomChatFragment extends MBaseFragment implements
		AsyncHttpClient.WebSocketConnectCallback, WebSocket.StringCallback, CompletedCallback,
		AdapterView.OnItemClickListener {

	/**
	 * 1-底部feed输出
	 */
	public static final int UPDATE_MSG = 17;
	/**
	 * 2-聊天室链接socket已关闭
	 */
	public static final int WEB_SOCKET_CLOSE = 18;
	/**
	 * 3-正在与servr建立连接
	 */
	public static final int WEB_SOCKET_CONNECTING = 19;
	/**
	 * 4-与Server建立连接成功
	 */
	public static final int WEB_SOCKET_OPEN = 20;
	/**
	 * 5-添加滚动通知
	 */
	public static final int ADD_SCROLL_NOTICE = 21;
	/**
	 * 6-显示广播文字
	 */
	public static final int SHOW_BROAD_CAST_LABEL = 22;
	/**
	 * 7-隐藏广播文字
	 */
	public static final int HIDE_BROAD_CAST_LABEL = 23;

	public static final String TAG = "RoomChatFragment";

	/**
	 * Accent colour applied by formatSongMsg and formatGiftMsg to the nicknames and the anchor
	 * label inside notice text.
	 */
	public final int ORG_COLOR = Color.parseColor("#ffFF582B");

	private Gson gson;

	private String anchorId;
	private String liveName;
	private String roomSocket;
	private String ownerId;
	private View rootView;

	/**
	 * Set only once a connect completes while the view is alive; onDestroyView closes it and sets
	 * it back to null.
	 */
	private WebSocket socket = null;
	/**
	 * Chat rows handed to the adapter each time a view is built; the field lives as long as the
	 * fragment, not the view.
	 */
	List<MsgItem> msgItems = new ArrayList<MsgItem>();
	private ListView listView;
	private RoomChatMsgListAdapter msgListAdapter;
	private RoomBottomPopWin bottomPopWin;

	/**
	 * Both flags are loaded from local preferences in onCreateView and changed later by
	 * msgSetting. Gift animations are only posted when isShowGiftMsg is also true, because the
	 * animation code sits inside the message branch.
	 */
	private boolean isShowGiftAnim = true;
	private boolean isShowGiftMsg = true;
	/**
	 * Set first thing in onDestroyView and cleared in onCreateView. It stops the reconnect task
	 * and makes a connect that finishes late close its socket.
	 */
	private boolean isDestroy = false; // 是否销毁标志
	/**
	 * Starts as connecting. The reconnect task acts only when this reads WEB_SOCKET_CLOSE, which
	 * both onCompleted callbacks set.
	 */
	private int webSocketState = WEB_SOCKET_CONNECTING;
	private Timer timer;
	private TimerTask task;

	// 滚动通知控制
	private DanmakuContext mDContext;
	private BaseDanmakuParser mParser;
	private DanmakuView mScrollingNoticeView;
	/**
	 * FIFO queue of pending notices, guarded by the synchronized flyScrollNoticeWordsHandle. Its
	 * head stays queued while it scrolls and is removed only when danmakuShown reports it.
	 */
	private List<ScrollNoticeWord> scrollingNotices = new ArrayList<ScrollNoticeWord>();// 滚动通知

	// 广播控制
	private TextView broadcastNick;

	public static final String ARG_ANCHOR_ID = "anchor_id";
	public static final String ARG_LIVE_NAME = "room_live_name";
	public static final String ARG_WEB_SOCKET = "room_web_socket";
	public static final String ARG_OWNER_ID = "owner_id";

	/**
	 * Pixel size for notice text, replaced in onCreateView by 16 sp converted to pixels. Gift
	 * icons are scaled from it.
	 */
	public float bulletTextSize = 25;
	/**
	 * Created here for the first view. onDestroyView cancels it and sets it to null, so
	 * initScrollNoticeView makes a new one for a later view.
	 */
	private Timer timerGetNotice = new Timer(true);
	private TimerTask getNoticeTask;

	/**
	 * Running number given to each queued notice as its first constructor argument. It starts at 0
	 * and goes up by one per broadcast, scroll gift or song notice.
	 */
	private int index = 0;

	/**
	 * Packs the four values into the arguments Bundle. onCreate reads the anchor, live name and
	 * owner once, while the socket address is read again in every onCreateView.
	 */
	public static MBaseFragment newInstance(String anchorId, String roomLiveName,
			String roomSocket, String ownerId) {
		RoomChatFragment fragment = new RoomChatFragment();
		Bundle b = new Bundle();
		b.putString(ARG_ANCHOR_ID, anchorId);
		b.putString(ARG_LIVE_NAME, roomLiveName);
		b.putString(ARG_WEB_SOCKET, roomSocket);
		b.putString(ARG_OWNER_ID, ownerId);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.anchorId = this.getArguments().getString(ARG_ANCHOR_ID);
		this.liveName = this.getArguments().getString(ARG_LIVE_NAME);
		this.ownerId = this.getArguments().getString(ARG_OWNER_ID);
		gson = new Gson();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Each new view registers again and takes back the socket address that onDestroyView
		// cleared, so a view built again after onDestroyView receives and reconnects.
		EventBus.getDefault().register(this);
		this.roomSocket = this.getArguments().getString(ARG_WEB_SOCKET);
		isDestroy = false;
		rootView = inflater.inflate(R.layout.main_room_fragment_chat,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.msg_list_view);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		msgListAdapter = new RoomChatMsgListAdapter(getActivity(), msgItems,
				this.anchorId);
		listView.setAdapter(msgListAdapter);

		// Gift display settings persist in a private preferences file; both default to shown when
		// never set.
		SharedPreferences sp = getActivity().getSharedPreferences(
				"room_local_setting_config", Activity.MODE_PRIVATE);
		isShowGiftAnim = sp.getBoolean("show_gift_anim", true);
		isShowGiftMsg = sp.getBoolean("show_gift_msg", true);

		// 初始化滚动通知控制模块
		mScrollingNoticeView = (DanmakuView) rootView
				.findViewById(R.id.scrolling_notice_view);

		// 初始化广播控制模块
		broadcastNick = (TextView) rootView
				.findViewById(R.id.broadcast_user_nick);

		// Set before initScrollNoticeView so the notice text size and gift icon bounds use the
		// converted value.
		bulletTextSize = PrivaVioUtil.sp2px(getActivity(), 16);
		initScrollNoticeView();

		return rootView;
	}

	/**
	 * 初始化滚动通知视图
	 */
	private void initScrollNoticeView() {
		// Scrolling notices use one right-to-left line with overlap turned off, so only one notice
		// occupies the strip at a time. The speed factor of 5 sets how fast each notice crosses.
		mDContext = DanmakuContext.create();
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 1); // 滚动弹幕最大显示1行
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);
		mDContext
				.setDanmakuStyle(2, 0)
				.setDuplicateMergingEnabled(false)
				.setScrollSpeedFactor(5f)
				.setScaleTextSize(1f)
				.setCacheStuffer(new SpannedCacheStuffer(),
						new IBaseCacheStuffer()).setMaximumLines(maxLinesPair)
				.preventOverlapping(overlappingEnablePair);

		if (mScrollingNoticeView != null) {
			// The parser is built from a bundled raw resource. Live notices are added later
			// through addDanmaku, not through this parser.
			mParser = CommonUtil.createParser(getActivity().getResources()
					.openRawResource(R.raw.comments));

			mScrollingNoticeView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {
				}

				@Override
				public void drawingFinished() {
				}

				@Override
				public void danmakuShown(BaseDanmaku danmaku) {
					// 销毁通知单体
					if (danmaku.getScrollNoticeWord() != null) {
						ScrollNoticeWord snw = danmaku.getScrollNoticeWord();
						// Reaching this callback takes the notice out of the queue, letting the
						// next poll feed the following one.
						flyScrollNoticeWordsHandle(4, snw);
					}
				}

				@Override
				public void prepared() {
					// Drawing starts only after the view has prepared asynchronously. Until then
					// flyScrollNoticeWordsHandle declines to add notices, because it checks
					// isPrepared.
					mScrollingNoticeView.start();
				}
			});

			// 开始异步绘制
			mScrollingNoticeView.prepare(mParser, mDContext);
			mScrollingNoticeView.showFPS(false);
			mScrollingNoticeView.enableDanmakuDrawingCache(true);

			// 开始获取需要滚动显示的数据并加载
			if (getNoticeTask == null) {
				// A TimerTask cannot be scheduled twice, which is why the task is rebuilt whenever
				// onDestroyView has set it to null.
				getNoticeTask = new TimerTask() {

					@Override
					public void run() {
						// Polling only feeds a new notice when nothing is scrolling, so notices
						// appear one at a time. This task runs on the timer thread, so it reads
						// the view once: onDestroyView may clear the field meanwhile.
						DanmakuView view = mScrollingNoticeView;
						if (view != null && view.getCurrentVisibleDanmakus() != null
								&& view.getCurrentVisibleDanmakus().size() == 0) {
							// Run from the timer thread, so addScrollNoticeWord and its gift icon
							// load happen off the main thread.
							flyScrollNoticeWordsHandle(6, null);
							SystemClock.sleep(100);
						}
					}
				};
			}
			// Polls every second, starting at once. The timer is a daemon, so it never keeps the
			// process alive; onDestroyView cancels it, so a view built again needs a new one.
			if (timerGetNotice == null) {
				timerGetNotice = new Timer(true);
			}
			timerGetNotice.schedule(getNoticeTask, 0, 1000);
		}
	}

	/**
	 * 添加滚动通知单体
	 */
	private void addScrollNoticeWord(ScrollNoticeWord word) {
		// Builds one right-to-left danmaku for the notice. The text is chosen by type: 3 builds a
		// song notice, 2 a gift notice with an icon, and anything else, such as type 1 broadcasts,
		// gets plain text with emotions parsed.
		BaseDanmaku danmaku = mDContext.mDanmakuFactory.createDanmaku(
				BaseDanmaku.TYPE_SCROLL_RL, mDContext);

		if (danmaku != null && mScrollingNoticeView != null) {
			danmaku.setScrollNoticeWord(word);
			if (word.getType() == 3) {
				danmaku.text = formatSongMsg(word.getDestination(),
						word.getSongName());
			} else if (word.getType() == 2) {
				String key = word.getGiftIcon();
				// The icon cache holds weak references, so an entry can be cleared by garbage
				// collection. The code checks both the map entry and its referent, and reloads the
				// icon when either is gone.
				if (giftIconsCache.get(key) != null
						&& giftIconsCache.get(key).get() != null) {
					danmaku.text = formatGiftMsg(giftIconsCache.get(key).get(),
							word.getSource(), word.getDestination(), word
									.getNum() + "");
				} else {
					// Blocks until the image loads, at most 100 by 100. This is acceptable here
					// only because the caller runs on the notice timer thread.
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
							key, new ImageSize(100, 100));
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					// The icon is a square 1.3 times the text size; for a text size of 48 pixels,
					// w = h = (int) 62.4 = 62.
					int w = (int) (bulletTextSize * 1.3d);
					int h = w;
					drawable.setBounds(0, 0, w, h);
					giftIconsCache.put(key,
							new WeakReference<BitmapDrawable>(drawable));
					danmaku.text = formatGiftMsg(drawable, word.getSource(),
							word.getDestination(), word.getNum() + "");
				}
			} else {
				danmaku.text = EmotionWithSizeManager.parseCharSequence(
						new SpannableStringBuilder(word.getMsg()), 0, word
								.getMsg().length(), bulletTextSize);
			}
			// Broadcasts whose text matched PATTERN get no padding; all other notices are padded
			// by 10.
			if (word.isEmotion()) {
				danmaku.padding = 0;
			} else {
				danmaku.padding = 10;
			}
			danmaku.priority = 1; // 一定会显示
			danmaku.isLive = true;
			long currentTime = mScrollingNoticeView.getCurrentTime();
			// Stamping the danmaku with the view's current time makes it appear now rather than at
			// a parsed timeline position.
			danmaku.time = currentTime; // 更新自身时间
			danmaku.textSize = bulletTextSize;
			danmaku.textColor = Color.parseColor("#ff424242");
			danmaku.underlineColor = Color.TRANSPARENT;
			// The label shows the sender's nick only while a type 1 broadcast scrolls; any other
			// notice type hides it. Both go through the handler because this runs on the timer
			// thread.
			if (broadcastNick != null) {
				if (word.getType() == 1) {
					Message message = handler.obtainMessage();
					message.what = SHOW_BROAD_CAST_LABEL;
					message.obj = word.getSource();
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(HIDE_BROAD_CAST_LABEL);
				}
			}
			mScrollingNoticeView.addDanmaku(danmaku);
		}
	}

	/**
	 * 滚动通知整体控制：4-移除，5-入队，6-取队首显示
	 */
	private synchronized void flyScrollNoticeWordsHandle(
			int opera, ScrollNoticeWord word) {
		if (opera == 4) {
			scrollingNotices.remove(word);
		} else if (opera == 5) {
			scrollingNotices.add(word);
		} else if (opera == 6) {
			// Adds the head only when the view is visible, running and prepared; otherwise the
			// notice waits for a later poll.
			if (scrollingNotices.size() > 0 && mScrollingNoticeView != null
					&& mScrollingNoticeView.isShown()
					&& !mScrollingNoticeView.isPaused()
					&& mScrollingNoticeView.isPrepared()) {
				addScrollNoticeWord(scrollingNotices.get(0));
			}
			if (scrollingNotices.size() == 0) {
				handler.sendEmptyMessage(HIDE_BROAD_CAST_LABEL);
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The connect attempt starts here, and the first reconnect check runs ten seconds later.
		startWebSocket();
		// 启动检测
		checkWebSocketState();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows whose holder has no user id are ignored. The bottom popup is created once and then
		// reused, which requires the host activity to be a MainRoom.
		MsgViewHolder holder = (MsgViewHolder) view.getTag();
		if (holder != null && holder.getUid() != null) {
			if (bottomPopWin == null) {
				if (act == null || !(act instanceof MainRoom)) {
					return;
				}
				bottomPopWin = new RoomBottomPopWin((MainRoom) act);
				bottomPopWin.setCallBack((MainRoom) act);
			}
			// Each click refreshes the popup with the anchor, the live name and the clicked user's
			// id before showing it at the bottom of the window.
			bottomPopWin.updateBaseInfo(anchorId, liveName, holder.getUid());
			bottomPopWin.showAtLocation(act.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onCompleted(Exception e, WebSocket webSocket) {
		if (e != null) {
			PrivaVioUtil.log(TAG, "连接聊天室失败!");
			e.printStackTrace();
			webSocketState = WEB_SOCKET_CLOSE;
			return;
		}
		PrivaVioUtil.log(TAG, "成功连接聊天室!");
		// A connect that completes after onDestroyView is closed, not kept.
		if (isDestroy) {
			webSocket.close();
			return;
		}
		socket = webSocket;
		// The fragment receives both text frames and the close event. A later close sets the state
		// back to closed so the check task reconnects.
		webSocket.setStringCallback(this);
		webSocket.setClosedCallback(this);
		webSocketState = WEB_SOCKET_OPEN;
	}

	@Override
	public void onCompleted(Exception e) {
		PrivaVioUtil.log(TAG, "WebSocket已关闭!");
		webSocketState = WEB_SOCKET_CLOSE;
	}

	/**
	 * 解析聊天室消息并分发
	 */
	@Override
	public void onStringAvailable(String s) {
		PrivaVioUtil.log(TAG, "收到消息:" + s);
		MsgItem item = null;
		try {
			// Parsing happens in two passes: the base type decides the switch case, then the same
			// text is parsed again as that case's message class. A null type or a missing nested
			// field raises NullPointerException, which the catch below turns into no chat row.
			BaseMsg baseMsg = gson.fromJson(s, BaseMsg.class);
			switch (baseMsg.getType()) {
			case "sendpubmsg":
				CommonMsg commonMsg = gson.fromJson(s, CommonMsg.class);
				// A public message with both sender and receiver becomes a directed row; otherwise
				// it is a plain row from the sender.
				if (commonMsg.getData().getFuser() != null
						&& commonMsg.getData().getTuser() != null) {
					item = new MsgItem(act, MsgItem.COMMON_PRIVATE_MSG,
							spaceEmotion(commonMsg.getData().getMsg()),
							commonMsg.getData().getFuser(), commonMsg.getData()
									.getTuser());
				} else {
					item = new MsgItem(act, commonMsg.getData().getFuser(),
							spaceEmotion(commonMsg.getData().getMsg()));
				}
				break;
			case "sendprimsg":
				PrivateMsg privateMsg = gson.fromJson(s, PrivateMsg.class);
				MsgTUser u = privateMsg.getData().getTuser();
				// The recipient's nick is replaced with a fixed label before the item is built.
				// The item goes out only through ReceivedPrivateMsgEvent and is kept out of the
				// chat list by the PRIVATE_MSG check at the end.
				u.setNick("你");
				item = new MsgItem(act, MsgItem.PRIVATE_MSG, privateMsg.getData().getMsg(),
						privateMsg.getData().getFuser(), u, true);
				EventBus.getDefault().post(new ReceivedPrivateMsgEvent(true,item));
				break;
			case "sendflyword":
				FlyWordMsg flyWord = gson.fromJson(s, FlyWordMsg.class);
				// Fly words produce no chat row; they are handed on through FlyWordReceiveEvent.
				EventBus.getDefault().post(
						new FlyWordReceiveEvent(new MsgItem(MsgItem.SYSTEM_MSG_FLY_WORD, flyWord
								.getData().getWord(), flyWord.getData()
								.getFuser())));
				break;
			case "sendflower":
				if (isShowGiftMsg) {
					FlowerMsg flowerMsg = gson.fromJson(s, FlowerMsg.class);
					item = new MsgItem(MsgItem.COMMON_MSG_FLOWER, flowerMsg.getData().getFuser(),
							"icon", flowerMsg.getData().getNum());

					if (isShowGiftAnim) {
						int giftNum = flowerMsg.getData().getNum();
						// For flowers, an animation is posted only when exactly 10 are sent.
						if (giftNum == 10) {
							EventBus.getDefault().post(
									new GiftAnimMsg(null, null, "v", null));
						}
					}
				}
				break;
			case "sendgift":
				if (isShowGiftMsg) {
					GiftMsg giftMsg = gson.fromJson(s, GiftMsg.class);
					item = new MsgItem(MsgItem.COMMON_MSG_GIFT, giftMsg.getData().getFuser(),
							giftMsg.getData().getTuser(), giftMsg.getData()
									.getGift().getIcon(), giftMsg.getData()
									.getNum());

					if (isShowGiftAnim) {
						MsgGift gift = giftMsg.getData().getGift();
						int gNum = giftMsg.getData().getNum();
						String url = gift.getIcon();
						String flv = gift.getFlv();
						String id = gift.getGid();
						// A gift with a non-empty flv value always posts the "smile" animation.
						// Otherwise the count picks exactly one animation: 10 to 65 gives "v", 66
						// to 187 "smile", 188 to 519 "xin", 520 to 1313 "v520", and 1314 or more
						// "v1314". Below 10, no animation is posted; for example, 100 gifts give
						// "smile".
						if (flv != null && !flv.equals("")) {
							EventBus.getDefault().post(
									new GiftAnimMsg(id, flv, "smile", url));
						} else {
							if (gNum == 10 || 10 < gNum && gNum < 66) {
								EventBus.getDefault().post(
										new GiftAnimMsg(id, flv, "v", url));
							}
							if (gNum == 66 || 66 < gNum && gNum < 188) {
								EventBus.getDefault().post(
										new GiftAnimMsg(id, flv, "smile", url));
							}
							if (gNum == 188 || 188 < gNum && gNum < 520) {
								EventBus.getDefault().post(
										new GiftAnimMsg(id, flv, "xin", url));
							}
							if (gNum == 520 || 520 < gNum && gNum < 1314) {
								EventBus.getDefault().post(
										new GiftAnimMsg(id, flv, "v520", url));
							}
							if (gNum >= 1314) {
								EventBus.getDefault().post(
										new GiftAnimMsg(id, flv, "v1314", url));
							}
						}
					}
				}
				break;
			case "join":
				// 人数变更
				JoinMsg joinMsg = gson.fromJson(s, JoinMsg.class);
				item = new MsgItem(MsgItem.SYSTEM_JOIN_MSG, joinMsg.getData().getFuser());
				// Only joins whose id parses below 100000000 update the online count and list.
				// Other ids still get a chat line. A non-numeric id drops the message below.
				if (Long.parseLong(joinMsg.getData().getFuser().getId()) < 100000000) {
					EventBus.getDefault().post(
							new UpdateOnlineNumEvent(joinMsg.getData()
									.getLiveonlines()));
					EventBus.getDefault().post(
							new OnlineChangeEvent(OnlineChangeEvent.OPERA_ADD, joinMsg.getData()
									.getFuser()));
				}
				break;
			case "leave":
				// 人数变更
				JoinMsg leaveMsg = gson.fromJson(s, JoinMsg.class);
				// Leaves add no chat row; they only update the online count and remove the user
				// from the online list.
				EventBus.getDefault().post(
						new UpdateOnlineNumEvent(leaveMsg.getData()
								.getLiveonlines()));
				EventBus.getDefault().post(
						new OnlineChangeEvent(OnlineChangeEvent.OPERA_DEL, leaveMsg.getData().getFuser()));
				break;
			case "startlive":
				// 直播开始
				EventBus.getDefault().post(
						new LiveStopAndStartEvent(18));
				break;
			case "stoplive":
				// 直播结束
				EventBus.getDefault().post(
						new LiveStopAndStartEvent(17));
				break;
			case "sendlaba":
				Message message = handler.obtainMessage();
				BroadcastMsg broadcastMsg = gson.fromJson(s, BroadcastMsg.class);
				message.what = ADD_SCROLL_NOTICE;
				boolean isContainEmotion = false;
				String source = broadcastMsg.getData().getFuser().getNick();
				String broadcastWord = broadcastMsg.getData().getWord();
				// A broadcast is flagged as containing emotions when PATTERN finds at least one
				// token in it. addScrollNoticeWord then drops the padding.
				Matcher ms = PATTERN.matcher(broadcastWord);
				if (ms.find()) {
					isContainEmotion = true;
				}
				message.obj = new ScrollNoticeWord(index, 1, source,
						broadcastWord, isContainEmotion);
				handler.sendMessage(message);
				index++;
				break;
			case "scrollgift":
				Message scrollGiftMessage = handler.obtainMessage();
				ScrollGiftMsg scrollGiftMsg = gson.fromJson(s,
						ScrollGiftMsg.class);
				scrollGiftMessage.what = ADD_SCROLL_NOTICE;
				String scrollGiftSource = scrollGiftMsg.getData().getFuser()
						.getNick();
				String scrollGiftDestination = scrollGiftMsg.getData()
						.getTuser().getNick();
				String icon = scrollGiftMsg.getData().getGift().getIcon();
				// The gift icon path is prefixed with the upload host string so ImageLoader
				// receives a full address.
				icon = SystemApp.getInstance().getString(R.string.upload_host) + icon;
				int num = scrollGiftMsg.getData().getNum();
				scrollGiftMessage.obj = new ScrollNoticeWord(index, 2,
						scrollGiftSource, scrollGiftDestination, icon, num);
				handler.sendMessage(scrollGiftMessage);
				index++;
				break;
			case "agreesongorder":
				Message agreeOrderMessage = handler.obtainMessage();
				AgreeSongMsg agreeSongMsg = gson
						.fromJson(s, AgreeSongMsg.class);
				agreeOrderMessage.what = ADD_SCROLL_NOTICE;
				String agreeDestination = agreeSongMsg.getData().getTuser()
						.getNick();
				// Song notices use a fixed source label. addScrollNoticeWord shows them through
				// formatSongMsg with the receiver's nick and the song name.
				agreeOrderMessage.obj = new ScrollNoticeWord(index, 3, "主播",
						agreeDestination, agreeSongMsg.getData().getOrder()
								.getName());
				handler.sendMessage(agreeOrderMessage);
				index++;
				break;
			case "addkick":
				KickUserMsg kickMsg = gson.fromJson(s, KickUserMsg.class);
				item = new MsgItem(MsgItem.SYSTEM_MSG_MOVE_USER, kickMsg.getData().getFuser(),
						kickMsg.getData().getTuser());
				PrivaVioUtil.log(TAG,
						(kickMsg.getData().getTuser().getId() + "@@" + ownerId));
				// The inner catch keeps the kick row even when the kicked user's data is
				// incomplete. If the KickOutEvent post fails, the online list removal is skipped.
				try {
					EventBus.getDefault().post(
							new KickOutEvent(kickMsg.getData().getFuser(),kickMsg.getData().getTuser()));
					MsgFUser user = new MsgFUser(kickMsg.getData().getTuser()
							.getId(), "");
					EventBus.getDefault()
							.post(new OnlineChangeEvent(OnlineChangeEvent.OPERA_DEL, user));
				} catch (NullPointerException ex) {
					// 踢人消息仍然输出
				}
				break;
			case "addmute":
				MuteMsg muteMsg = gson.fromJson(s, MuteMsg.class);
				item = new MsgItem(MsgItem.SYSTEM_MSG_ADD_MUTE, muteMsg.getData().getFuser(), muteMsg
						.getData().getTuser());
				break;
			case "cancelmute":
				MuteMsg muteMsgCancel = gson.fromJson(s, MuteMsg.class);
				item = new MsgItem(MsgItem.SYSTEM_MSG_CANCEL_MUTE, muteMsgCancel.getData().getFuser(),
						muteMsgCancel.getData().getTuser());
				break;
			case "addadmin":
				AdminMsg adminMsg = gson.fromJson(s, AdminMsg.class);
				item = new MsgItem(MsgItem.SYSTEM_MSG_FOR_ADMIN, adminMsg.getData().getFuser(), adminMsg
						.getData().getTuser());
				break;
			case "canceladmin":
				AdminMsg cancelAdminMsg = gson.fromJson(s, AdminMsg.class);
				item = new MsgItem(MsgItem.SYSTEM_MSG_CANCEL_ADMIN, cancelAdminMsg.getData().getFuser(),
						cancelAdminMsg.getData().getTuser());
				break;
			case "anchorlvl":
				LVMsg lvMsg = gson.fromJson(s, LVMsg.class);
				EventBus.getDefault().post(new AnchorLvEvent(lvMsg.getData().getLvl()));
				break;
			default:
				item = null;
				break;
			}
		} catch (JsonParseException e) {
			PrivaVioUtil.log(TAG, "消息解析异常" + e.getMessage());
			return;
		} catch (NullPointerException | NumberFormatException e) {
			item = null;
		}
		// Every non-private row reaches the adapter through the handler instead of being added
		// from the socket callback.
		if (item != null && item.getType() != MsgItem.PRIVATE_MSG) {
			Message message = handler.obtainMessage();
			message.what = UPDATE_MSG;
			message.obj = item;
			handler.sendMessage(message);
		}

	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case UPDATE_MSG:
			// 聊天统一输出
			MsgItem item = (MsgItem) msg.obj;
			// Adds the row through the adapter; handleMsg is the only place that writes chat rows.
			msgListAdapter.add(item);
			break;
		case ADD_SCROLL_NOTICE:
			ScrollNoticeWord word = (ScrollNoticeWord) msg.obj;
			flyScrollNoticeWordsHandle(5, word);
			break;
		case SHOW_BROAD_CAST_LABEL:
			String nick = msg.obj.toString();
			// The nick is set only when the label is hidden. While it is already visible, a later
			// broadcast leaves the shown nick as it is.
			if (broadcastNick.getVisibility() == View.GONE) {
				broadcastNick.setVisibility(View.VISIBLE);
				broadcastNick.setText(nick + "：");
			}
			break;
		case HIDE_BROAD_CAST_LABEL:
			if (broadcastNick.getVisibility() == View.VISIBLE) {
				broadcastNick.setVisibility(View.GONE);
			}
			break;
		}
	}

	public void startWebSocket() {
		// Does nothing once onDestroyView has set roomSocket to null. Each call marks the state
		// connecting, so the check task will not start a second attempt before this one reports.
		if (roomSocket != null) {
			webSocketState = WEB_SOCKET_CONNECTING;
			AsyncHttpClient.getDefaultInstance().websocket(roomSocket,
					"my-protocol", this);
		}
	}

	/**
	 * 定时任务检测连接状态，断开时重连
	 */
	public void checkWebSocketState() {
		if (timer == null) {
			// The timer and task are created only when missing, because a cancelled Timer or
			// TimerTask cannot be scheduled again. onDestroyView sets both to null.
			timer = new Timer(true);
		}
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					if (!isDestroy && webSocketState == WEB_SOCKET_CLOSE) {
						PrivaVioUtil.log(TAG, "检测到webSocket已断开,重连中...");
						startWebSocket();
					}
				}
			};
		}
		// The first check runs after ten seconds and then repeats every ten seconds for as long as
		// the view lives.
		timer.schedule(task, 10000, 10000);
	}

	@Subscribe
	public void msgSetting(MsgSettingEvent event) {
		// Code 1 toggles gift animations and code 2 toggles gift chat rows; any other code changes
		// nothing.
		if (event.getCode() == 1 && event.isOpen()) {
			isShowGiftAnim = true;
		} else if (event.getCode() == 1 && !event.isOpen()) {
			isShowGiftAnim = false;
		}

		if (event.getCode() == 2 && event.isOpen()) {
			isShowGiftMsg = true;
		} else if (event.getCode() == 2 && !event.isOpen()) {
			isShowGiftMsg = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing also stops the notice queue, because opera 6 declines to add while the view
		// reports paused.
		if (mScrollingNoticeView != null && mScrollingNoticeView.isPrepared()) {
			mScrollingNoticeView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mScrollingNoticeView != null && mScrollingNoticeView.isPrepared()
				&& mScrollingNoticeView.isPaused()) {
			mScrollingNoticeView.resume();
		}
	}

	@Override
	public void onDestroyView() {
		// The flag is set before anything is torn down, so a running check task or a connect that
		// completes late sees it.
		isDestroy = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}

		// 释放timerGetNotice
		if (timerGetNotice != null) {
			timerGetNotice.cancel();
			timerGetNotice = null;
		}

		// 释放getNoticeTask
		if (getNoticeTask != null) {
			getNoticeTask.cancel();
			getNoticeTask = null;
		}

		// 注销事件
		EventBus.getDefault().unregister(this);
		if (socket != null) {
			socket.close();
		}
		// roomSocket is cleared so startWebSocket is a no-op until a new view is built.
		roomSocket = null;
		socket = null;
		// Drops queued handler messages so handleMsg cannot touch the adapter or label of a view
		// that is gone.
		handler.removeCallbacksAndMessages(null);

		// 释放滚动通知View
		if (mScrollingNoticeView != null) {
			mScrollingNoticeView.release();
			mScrollingNoticeView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 主播同意点歌公告
	 */
	public SpannableStringBuilder formatSongMsg(String toNick, String name) {
		String pre = "msgIcon";
		// The seven-character placeholder is covered by the music icon span. " 主播" follows, so the
		// anchor label lies at indexes 8 to 9 (span 8 to 10), and toNick starts at 13 after the
		// three characters at 10 to 12.
		SpannableStringBuilder sb = new SpannableStringBuilder(pre);
		ImageSpan span = new ImageSpan(getActivity(),
				R.mipmap.notice_music_icon, DynamicDrawableSpan.ALIGN_BASELINE);
		sb.setSpan(span, 0, pre.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		sb.append(" 主播").append("同意了").append(toNick).append("点的歌曲《").append(name)
				.append("》");
		int skip = toNick.length();
		sb.setSpan(new ForegroundColorSpan(ORG_COLOR), 8, 10,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(ORG_COLOR), 13, 13 + skip,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return sb;
	}

	/**
	 * 赠送礼物公告
	 */
	public SpannableStringBuilder formatGiftMsg(Drawable giftIcon,
			String fromNick, String toNick, String num) {
		String pre = "msgIcon";
		// Layout: placeholder 0 to 6, space 7, fromNick from 8, then space, gift word and space.
		// toNick starts at 11 + A, where A is fromNick's length, followed by a space and the
		// eight-character "giftIcon" placeholder from 12 + A + B to 20 + A + B, which the gift
		// image span covers. For A = 3 and B = 2, toNick spans 14 to 16 and the icon spans 17 to
		// 25.
		SpannableStringBuilder sb = new SpannableStringBuilder(pre);
		ImageSpan span = new ImageSpan(getActivity(),
				R.mipmap.notice_gift_icon, DynamicDrawableSpan.ALIGN_BASELINE);
		sb.setSpan(span, 0, pre.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		sb.append(" ").append(fromNick).append(" ").append("送").append(" ")
				.append(toNick).append(" ").append("giftIcon").append("x")
				.append(num);
		int skipA = fromNick.length();
		int skipB = toNick.length();
		sb.setSpan(new ForegroundColorSpan(ORG_COLOR), 8, 8 + skipA,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(ORG_COLOR), 11 + skipA, 11 + skipA
				+ skipB, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		sb.setSpan(new ImageSpan(giftIcon, DynamicDrawableSpan.ALIGN_BASELINE),
				12 + skipA + skipB, 20 + skipA + skipB,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/**
	 * Logs each emotion token found and returns the message unchanged.
	 */
	public String spaceEmotion(String originMsg) {
		Matcher ms = EmotionManager.PATTERN.matcher(originMsg);
		while (ms.find()) {
			String group = ms.group();
			CommonUtil.log(TAG, group);
		}
		return originMsg;
	}

	/**
	 * 广播表情解析
	 */
	public static final Pattern PATTERN = Pattern.compile("\\[/[Α-￥]+\\]");

	/**
	 * Gift icons are keyed by their full address and shared by all gift notices. The weak values
	 * let bitmaps be reclaimed while the keys stay.
	 */
	private Map<String, WeakReference<BitmapDrawable>> giftIconsCache = new HashMap<String, WeakReference<BitmapDrawable>>();
}
