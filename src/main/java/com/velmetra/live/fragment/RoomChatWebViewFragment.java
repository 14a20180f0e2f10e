/*
 * Shows a live room's chat in a WebView shared with the hosting MainRoom, with a one-line
 * scrolling notice strip above it, both fed by a room WebSocket. Each incoming JSON frame is typed
 * by its type field. It is then either handed to handler as a Message, or posted on the EventBus
 * for other screens. handleMsg switches on the Message's what code to call page functions through
 * javascript: URLs or to queue a notice. Notices wait in a queue guarded by this object's lock; a
 * 500 ms timer asks for the next one when the strip is idle, gift notices first load their icon,
 * and a notice leaves the queue once its danmaku is drawn. The socket opens when onReady is called
 * through the MsgBoxJsCallBack interface, a 10 s timer reconnects after a close or failed connect,
 * and onDestroyView stops timers, socket and strip so a rebuilt view starts them afresh.
 */
package com.velmetra.live.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.SystemApp;
import com.velmetra.live.adapter.RoomModelPagerAdapter;
import com.velmetra.live.api.IBaseCacheStuffer;
import com.velmetra.live.api.MsgBoxJs17Interface;
import com.velmetra.live.api.MsgBoxJsCallBack;
import com.velmetra.live.api.MsgBoxJsInterface;
import com.velmetra.live.emotion.EmotionManager;
import com.velmetra.live.entity.anim.GiftAnimMsg;
import com.velmetra.live.entity.msg.AdminMsg;
import com.velmetra.live.entity.msg.AgreeSongMsg;
import com.velmetra.live.entity.msg.AnchorLvUpMsg;
import com.velmetra.live.entity.msg.BaseMsg;
import com.velmetra.live.entity.msg.BroadcastMsg;
import com.velmetra.live.entity.msg.CommonMsg;
import com.velmetra.live.entity.msg.FlowerMsg;
import com.velmetra.live.entity.msg.FlyWordMsg;
import com.velmetra.live.entity.msg.GiftMsg;
import com.velmetra.live.entity.msg.GuardMsg;
import com.velmetra.live.entity.msg.JoinMsg;
import com.velmetra.live.entity.msg.KickUserMsg;
import com.velmetra.live.entity.msg.LVMsg;
import com.velmetra.live.entity.msg.MsgFUser;
import com.velmetra.live.entity.msg.MsgGift;
import com.velmetra.live.entity.msg.MsgItem;
import com.velmetra.live.entity.msg.MsgTUser;
import com.velmetra.live.entity.msg.MuteMsg;
import com.velmetra.live.entity.msg.OnlineMsg;
import com.velmetra.live.entity.msg.PrivateMsg;
import com.velmetra.live.entity.msg.ScrollGiftMsg;
import com.velmetra.live.entity.msg.SystemMsg;
import com.velmetra.live.entity.msg.UserRichUpMsg;
import com.velmetra.live.eventbus.AnchorLvEvent;
import com.velmetra.live.eventbus.AnchorLvUpEvent;
import com.velmetra.live.eventbus.ChatListScrollEvent;
import com.velmetra.live.eventbus.FlyWordReceiveEvent;
import com.velmetra.live.eventbus.KickOutEvent;
import com.velmetra.live.eventbus.LiveStopAndStartEvent;
import com.velmetra.live.eventbus.MsgSettingEvent;
import com.velmetra.live.eventbus.OnlineChangeEvent;
import com.velmetra.live.eventbus.ReceivedPrivateMsgEvent;
import com.velmetra.live.eventbus.UpdateOnlineNumEvent;
import com.velmetra.live.eventbus.UserHeaderClickedEvent;
import com.velmetra.live.eventbus.UserRichUpEvent;
import com.velmetra.live.ui.MainRoom;
import com.velmetra.live.util.CommonUtil;
import com.velmetra.live.util.MsgHelper;
import com.velmetra.live.view.MWebView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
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

/**
 * 房间弹幕Fragment
 */
public class RoomChatWebViewFragment extends MBaseFragment implements AsyncHttpClient.WebSocketConnectCallback, WebSocket.StringCallback, CompletedCallback, MsgBoxJsCallBack {
    public static final String TAG = "RoomChatWebViewFragment";
    /**
     * Highlight color laid over nicknames and the fixed anchor label in the spanned notice texts
     * built by the format methods.
     */
    public final int ORG_COLOR = Color.parseColor("#ffFF582B");
    /**
     * Bundle keys written by newInstance and read back in onCreate and onCreateView.
     */
    public static final String ARG_ANCHOR_ID = "anchor_id";
    public static final String ARG_LIVE_NAME = "room_live_name";
    public static final String ARG_WEB_SOCKET = "room_web_socket";
    public static final String ARG_OWNER_ID = "owner_id";

    /**
     * ownerId only appears in the kick log line; anchorId decides whether a gift line names its
     * receiver.
     */
    private String ownerId;
    private String anchorId;
    private String liveName;
    /**
     * Address of the room socket; null after onDestroyView, which turns startWebSocket, and so the
     * reconnect task, into a no-op.
     */
    private String roomSocket;

    public static final String WEB_CACHE_DIRNAME = "web.cache";
    private RelativeLayout rootView;
    /**
     * The WebView belongs to MainRoom and passes between this fragment and the adapter's
     * pChatWebViewFragment; a view can have only one parent, so whichever holds it must remove it
     * before the other adds it.
     */
    private MWebView msgBox;
    /**
     * One parser for incoming frames and for quoting strings in toJsString.
     */
    private Gson gson;

    private RoomModelPagerAdapter adapter;

    /**
     * what codes for handler messages, switched on in handleMsg; flyScrollNoticeWordsHandle also
     * posts the bare code 1001, which asks the strip to show and take its next word. The
     * WEB_SOCKET values double as states of webSocketState.
     */
    public static final int UPDATE_MSG = 17;// 更新普通聊天消息(或私聊)
    public static final int WEB_SOCKET_CLOSE = 18;//聊天室已断开
    public static final int WEB_SOCKET_CONNECTING = 19;//聊天室连接中
    public static final int WEB_SOCKET_OPEN = 20;//聊天室已连接
    public static final int ADD_SCROLL_NOTICE = 21;//添加滚动消息
    public static final int UPDATE_WEB_LIST = 24;//更新WebView物件
    public static final int HIDE_SCROLL_VIEW = 25;//隐藏弹幕滚动区域
    public static final int SHOW_SCROLL_WORD = 32;//显示弹幕消息
    private static final int ADD_PRIVATE_MSG = 33;//显示私聊消息
    private static final int WEB_SCROLL_TO_TOP = 34;

    /**
     * Reconnect check timer and task, created in checkWebSocketState and cancelled and nulled in
     * onDestroyView.
     */
    private Timer timer;
    private TimerTask task;
    private WebSocket socket = null;
    /**
     * True while msgBox is a child of rootView through this fragment, so removal only happens from
     * the parent that actually holds it.
     */
    private boolean isAddMsgBox = false;

    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    /**
     * Read from preferences in onCreateView and changed by msgSetting; gift message display also
     * gates flower lines.
     */
    private boolean isShowGiftAnim = true;//酷炫礼物动画
    private boolean isShowGiftMsg = true;//显示礼物消息
    /**
     * Set first in onDestroyView; the reconnect task and a late connect callback check it so
     * nothing reopens the socket after teardown.
     */
    private boolean isDestroy = false;

    private DanmakuView mScrollingNoticeView;//弹幕视图
    /**
     * Starts as CONNECTING, so the reconnect task does nothing until a failed connect or a close
     * has set CLOSE.
     */
    private int webSocketState = WEB_SOCKET_CONNECTING;
    private RelativeLayout scrollBox;
    /**
     * Notices waiting for the strip; index 0 is the one being loaded or shown next. Guarded by
     * this object's monitor: the synchronized flyScrollNoticeWordsHandle and the block in
     * handleMsg touch it from the timer thread, the draw callback and the main thread.
     */
    private List<ScrollNoticeWord> scrollingNotices = new ArrayList<ScrollNoticeWord>();
    private DanmakuContext mDContext;
    private BaseDanmakuParser mParser;
    /**
     * The default 25 is replaced in onCreateView by PrivaVioUtil.sp2px of 16; gift icons are sized
     * at 1.5 times this value.
     */
    public float bulletTextSize = 25;
    /**
     * Daemon timer for the 500 ms notice poll; replaced in initScrollNoticeView after
     * onDestroyView cancelled it.
     */
    private Timer timerGetNotice = new Timer(true);
    private TimerTask getNoticeTask;
    /**
     * Running number given to each ScrollNoticeWord built in onStringAvailable, raised after each
     * broadcast, song or scroll-gift notice.
     */
    private int index = 0;
    private Drawable giftDrawable;
    private Drawable musicDrawable;
    private Drawable broadcastDrawable;
    // Filled on the main thread by the icon loader and read on the notice timer's thread.
    private Map<String, WeakReference<Drawable>> giftIconsCache = new ConcurrentHashMap<>();
    /**
     * True while one gift icon is loading; the poll then returns early, so at most one load runs
     * and the queue waits on its head.
     */
    private volatile boolean isDownloadIcon = false;

    /**
     * Packs the four values into the arguments bundle, which the system keeps when it recreates
     * the fragment.
     */
    public static MBaseFragment newInstance(String anchorId, String liveName, String webSock, String ownerId) {
        RoomChatWebViewFragment fragment = new RoomChatWebViewFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ANCHOR_ID, anchorId);
        b.putString(ARG_LIVE_NAME, liveName);
        b.putString(ARG_WEB_SOCKET, webSock);
        b.putString(ARG_OWNER_ID, ownerId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does; a fragment built without them throws
        // here.
        anchorId = getArguments().getString(ARG_ANCHOR_ID);
        liveName = getArguments().getString(ARG_LIVE_NAME);
        ownerId = getArguments().getString(ARG_OWNER_ID);

        gson = new Gson();
        giftDrawable = new ImageSpan(getActivity(), R.mipmap.notice_gift_icon).getDrawable();
        musicDrawable = new ImageSpan(getActivity(), R.mipmap.notice_music_icon).getDrawable();
        broadcastDrawable = new ImageSpan(getActivity(), R.mipmap.broadcast_icon).getDrawable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each new view registers again and takes back the socket address that onDestroyView
        // cleared, so a view built again after onDestroyView receives and reconnects.
        EventBus.getDefault().register(this);
        roomSocket = getArguments().getString(ARG_WEB_SOCKET);
        isDestroy = false;
        rootView = (RelativeLayout) inflater.inflate(R.layout.main_room_fragment_chat_web_view, container, false);
        SharedPreferences sp = getActivity().getSharedPreferences("room_local_setting_config",
                Context.MODE_PRIVATE);

        // Both flags default to true when the keys are absent.
        isShowGiftAnim = sp.getBoolean("show_gift_anim", true);
        isShowGiftMsg = sp.getBoolean("show_gift_msg", true);
        mScrollingNoticeView = (DanmakuView) rootView.findViewById(R.id.scrolling_notice_view);
        bulletTextSize = PrivaVioUtil.sp2px(getActivity(), 16);
        // Needs rootView and mScrollingNoticeView set above: it looks up the scroll box in
        // rootView and skips the strip setup when the notice view is missing.
        initScrollNoticeView();

        isShow = true;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Only inside MainRoom does this fragment get a WebView; in another host msgBox stays
            // null and the socket handlers skip every chat line.
            if (getActivity() instanceof MainRoom) {
                msgBox = ((MainRoom) getActivity()).getMsgBox();
                adapter = ((MainRoom) getActivity()).getModelPagerAdapter();

                // The bridge class depends on the API level, but both are registered under the
                // script name android, so the page calls one name either way.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    msgBox.addJavascriptInterface(new MsgBoxJsInterface(this), "android");
                } else {
                    msgBox.addJavascriptInterface(new MsgBoxJs17Interface(this), "android");
                }

                // The chat page comes from the app's assets; its functions addMsg, addPrivateMsg,
                // scrollToTop and onShowCommonMsg are the ones this class calls through
                // javascript: URLs.
                msgBox.loadUrl("file:///android_asset/public_msg_box.html");
                isAddMsgBox = true;

                // Index 0 puts the WebView at the bottom of rootView's children, under the views
                // inflated from the layout.
                rootView.addView(msgBox, 0, params);
            }
        } catch (Exception e) {
            // A failure here only shows an alert; the fragment goes on, possibly with msgBox or
            // adapter still null.
            alert("运行异常1001RoomChatWebViewFragment");
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // The pager calls this when the page becomes current or stops being current, which can
            // happen before the view exists; adapter and msgBox are null-checked, and any other
            // exception turns into an alert.
            if (isVisibleToUser) {
                //更新主要消息提示，清空私聊消息
                EventBus.getDefault().post(new ReceivedPrivateMsgEvent(false, new MsgItem("")));

                // The WebView is taken back from the other chat fragment only when the adapter has
                // one; without it this branch adds nothing.
                if (adapter != null && adapter.pChatWebViewFragment != null) {
                    adapter.pChatWebViewFragment.removeWebView();
                    if (msgBox != null) {
                        // Switches the page to the common chat before the view returns; the scroll
                        // to top follows 500 ms later through the handler.
                        msgBox.loadUrl("javascript:onShowCommonMsg()");
                        handler.sendEmptyMessageDelayed(WEB_SCROLL_TO_TOP, 500);
                        // addView without params keeps the layout params the WebView got on its
                        // first add.
                        rootView.addView(msgBox, 0);
                        isAddMsgBox = true;
                    }
                }
            } else {
                // When hidden, give up the WebView so the other fragment can add it.
                if (msgBox != null && isAddMsgBox) {
                    rootView.removeView(msgBox);
                    isAddMsgBox = false;
                }
            }
        } catch (Exception e) {
            alert("运行异常1002RoomChatWebViewFragment");
        }

    }

    @Override
    public void removeWebView() {
        // Called by the other chat fragment before it takes the shared WebView; does nothing
        // unless this fragment currently holds it.
        if (msgBox != null && isAddMsgBox) {
            rootView.removeView(msgBox);
            isAddMsgBox = false;
        }
    }

    @Override
    public void onReady() {
        // Within this class, this is the first place the socket is opened and the 10 s reconnect
        // check is scheduled.
        startWebSocket();
        checkWebSocketState();
    }

    @Override
    public void popUserWin(String uid) {
        // Reached through the page bridge with a user id, which is forwarded on the EventBus as
        // UserHeaderClickedEvent.
        CommonUtil.log(TAG, "点击昵称" + uid);
        EventBus.getDefault().post(new UserHeaderClickedEvent(uid));
    }

    /**
     * Builds the danmaku strip with one line for right-to-left items, no overlap, no merging of
     * equal texts, speed factor 1.5 and a spanned cache stuffer so icon spans draw beside text,
     * then hooks the draw callback and starts the 500 ms poll that feeds it.
     */
    private void initScrollNoticeView() {
        scrollBox = (RelativeLayout) rootView.findViewById(R.id.scrolling_notice_view_box);
        mDContext = DanmakuContext.create();

        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 1);

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, false);


        mDContext.setDanmakuStyle(2, 0).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.5f).setScaleTextSize(1.0f)
                .setCacheStuffer(new SpannedCacheStuffer(), new IBaseCacheStuffer())  // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        if (mScrollingNoticeView != null) {
            // The parser reads a bundled raw resource so the view can prepare; live notices come
            // later through addScrollNoticeWord with isLive set.
            mParser = CommonUtil.createParser(getActivity().getResources().openRawResource(R.raw.comments));
            mScrollingNoticeView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                    // Apart from a failed icon load, a notice leaves the queue only here, when its
                    // danmaku is drawn; until then it stays at index 0.
                    if (danmaku.getScrollNoticeWord() != null) {
                        ScrollNoticeWord snw = danmaku.getScrollNoticeWord();
                        flyScrollNoticeWordsHandle(4, snw);
                    }
                }

                @Override
                public void prepared() {
                    // Drawing starts once the view is prepared; 1001 checks isPrepared before
                    // asking for a word, so nothing is added before this.
                    mScrollingNoticeView.start();
                }
            });
            mScrollingNoticeView.prepare(mParser, mDContext);
            mScrollingNoticeView.showFPS(false);
            mScrollingNoticeView.enableDanmakuDrawingCache(true);

            // A cancelled TimerTask cannot be scheduled again; onDestroyView cancels and nulls
            // this one, so a rebuilt view makes a new one here.
            if (getNoticeTask == null) {
                getNoticeTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Read once: onDestroyView may clear the field while this timer thread runs.
                        DanmakuView view = mScrollingNoticeView;
                        // With no view, or no visible-item list, the poll does nothing. When the
                        // strip shows no item or the chat WebView is INVISIBLE, it asks the queue
                        // for its next step; while a notice is on screen it waits.
                        if (view == null || view.getCurrentVisibleDanmakus() == null) {

                        } else if (view.getCurrentVisibleDanmakus().size() == 0
                                || msgBox.getVisibility() == View.INVISIBLE) {
                            flyScrollNoticeWordsHandle(6, null);
                            SystemClock.sleep(100);
                        }
                    }
                };
            }

            // onDestroyView cancels the timer, so a view built again needs a new one.
            if (timerGetNotice == null) {
                timerGetNotice = new Timer(true);
            }
            // First run at once, then every 500 ms on the daemon timer thread.
            timerGetNotice.schedule(getNoticeTask, 0, 500);
        }
    }

    private void addScrollNoticeWord(ScrollNoticeWord word) {

        // Turns the queue head into a live right-to-left danmaku; runs on the main thread from
        // SHOW_SCROLL_WORD while holding this object's lock.
        BaseDanmaku danmaku = mDContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, mDContext);
        // Returns without adding when the factory yields nothing or the view is gone after
        // onDestroyView; the word then stays queued.
        if (danmaku == null || mScrollingNoticeView == null) {
            return;
        }

        danmaku.setScrollNoticeWord(word);
        // Type 3 is a song notice, type 2 a gift notice, and any other type is treated as
        // broadcast text.
        if(word.getType() == 3) {
            danmaku.text = formatSongMsg(word.getDestination(), word.getSongName());
        } else if(word.getType() == 2) {
            // The icon is held weakly and may be gone since the queue checked it: the word then stays
            // queued and its icon is loaded again.
            WeakReference<Drawable> icon = giftIconsCache.get(word.getGiftIcon());
            Drawable giftIcon = icon == null ? null : icon.get();
            if (giftIcon == null) {
                return;
            }
            danmaku.text = formatGiftMsg(giftIcon, word.getSource(), word.getDestination(), word.getNum()+"");
        } else {
            danmaku.text = formatBroadCastMsg(word.getSource(), word.getMsg());
        }

        // Padding by kind: a word with an emotion gets 0; otherwise types 1 and 3 get 10, type 2
        // gets 5, and any other type keeps the factory's padding.
        if (word.isEmotion()) {
            danmaku.padding = 0;
        } else {
            CommonUtil.log(TAG, "弹幕没有表情....");
            if (word.getType() == 1 || word.getType() == 3) {
                danmaku.padding = 10;
            }
            if (word.getType() == 2) {
                danmaku.padding = 5;
            }
        }

        danmaku.priority = 1;  // 可能会被各种过滤器过滤并隐藏显示，所以提高等级

        danmaku.isLive = true;

        // Stamping the view's current time makes the item start scrolling now rather than at a
        // point in the parsed timeline.
        long currentTime = mScrollingNoticeView.getCurrentTime();

        danmaku.time = currentTime;
        danmaku.textSize = bulletTextSize;
        danmaku.textColor = Color.parseColor("#ff424242");
        danmaku.textShadowColor = Color.TRANSPARENT;
        danmaku.underlineColor = Color.TRANSPARENT;

        mScrollingNoticeView.addDanmaku(danmaku);
    }

    /**
     * Single entry for the notice queue, synchronized so all threads see one queue. Code 4 removes
     * a word and 5 appends one. Code 6 decides the next step: a gift head whose icon is loading or
     * missing starts at most one load and returns; otherwise it posts HIDE_SCROLL_VIEW for an
     * empty queue, or 1001 to show the next word. Any other code does nothing.
     */
    private synchronized void flyScrollNoticeWordsHandle(int opera, ScrollNoticeWord word) {
        if (opera == 4) {
            //如果作为滚动项 则移出列表集
            scrollingNotices.remove(word);
        } else if (opera == 5) {
            //新的消息 添加到集合
            scrollingNotices.add(word);
        } else if (opera == 6) {
            if (scrollingNotices.size() > 0) {
                final ScrollNoticeWord pendWord = scrollingNotices.get(0);
                if(pendWord.getType() == 2) {   //礼物类型的先加载该类型的图标
                    CommonUtil.log(TAG, "礼物图片:" + pendWord.getGiftIcon());

                    final String key = pendWord.getGiftIcon();
                    // Another load is running: wait for a later poll instead of starting a second
                    // one.
                    if(isDownloadIcon){
                        return;
                    }

                    // A missing key and a cleared weak reference both count as not cached; a
                    // cached icon falls through to the show step.
                    if(giftIconsCache.get(key) == null ||
                            giftIconsCache.get(key).get() == null) {
                        isDownloadIcon = true;
                        // The key captured here is the full scroll-gift URL, so the cache entry
                        // matches what addScrollNoticeWord looks up.
                        ImageLoader.getInstance().loadImage(key, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // A gift whose icon cannot be had leaves the queue, so the notices
                                // behind it still scroll.
                                flyScrollNoticeWordsHandle(4, pendWord);
                                isDownloadIcon = false;
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                Drawable drawable = new ImageSpan(getActivity(), bitmap).getDrawable();
                                // Sizes the icon to a square of 1.5 times the notice text size;
                                // with bulletTextSize 48 px that is 72 by 72.
                                drawable.setBounds(0, 0, (int) (bulletTextSize * 1.5f), (int) (bulletTextSize * 1.5f));
                                giftIconsCache.put(key, new WeakReference<Drawable>(drawable));
                                // Clearing the flag lets the next poll find the icon and go on to
                                // show the word.
                                isDownloadIcon = false;
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                // A cancelled load leaves the word queued, so a later poll tries
                                // again.
                                isDownloadIcon = false;
                            }
                        });
                        return;
                    }
                }
            }

            // Reached for an empty queue, a non-gift head, or a gift head whose icon is cached.
            if (scrollingNotices.size() == 0) {
                //隐藏滚动弹幕
                handler.sendEmptyMessage(HIDE_SCROLL_VIEW);
            } else {
                //显示滚动弹幕
                handler.sendEmptyMessage(1001);
            }
        }
    }

    @Override
    public void onCompleted(Exception ex, WebSocket webSocket) {
        // Connect result: a failure sets CLOSE so the 10 s task retries; a success registers this
        // object for text frames and for the close callback and sets OPEN.
        if (ex != null) {
            PrivaVioUtil.log(TAG, "连接聊天室失败!");
            ex.printStackTrace();
            webSocketState = WEB_SOCKET_CLOSE;
            return;
        } else {
            PrivaVioUtil.log(TAG, "成功连接聊天室!");
        }

        // A connect that completes after onDestroyView is closed, not kept.
        if (isDestroy) {
            webSocket.close();
            return;
        }
        // Kept so onDestroyView can close it.
        socket = webSocket;

        webSocket.setStringCallback(this);
        webSocket.setClosedCallback(this);

        webSocketState = WEB_SOCKET_OPEN;
    }

    @Override
    public void onCompleted(Exception e) {
        // Close callback: marks CLOSE so the reconnect task reopens the socket while the view
        // lives; after onDestroyView, isDestroy stops it.
        PrivaVioUtil.log(TAG, "WebSocket已关闭!");
        webSocketState = WEB_SOCKET_CLOSE;
    }

    @Override
    public void onStringAvailable(String msg) {
        // Handles one text frame. It is parsed once as BaseMsg for its type and again as that
        // type's class; an unknown type matches no case and does nothing. Chat lines go to handler
        // as UPDATE_WEB_LIST only when msgBox exists, and scroll notices as ADD_SCROLL_NOTICE.
        PrivaVioUtil.log(TAG, "收到消息:" + msg);
        MsgItem item = null;
        boolean isContainEmotion;
        try {
            // A frame without a type gives a null switch key, which throws NullPointerException
            // into the catch below, dropping the frame.
            BaseMsg baseMsg = gson.fromJson(msg, BaseMsg.class);
            switch (baseMsg.getType()) {
                case "sendpubmsg":// 普通聊天消息
                    CommonMsg commonMsg = gson.fromJson(msg, CommonMsg.class);
                    // A message with both sender and target is shown in the directed form,
                    // otherwise in the public form.
                    if (commonMsg.getData().getFuser() != null && commonMsg.getData().getTuser() != null) {
                        if(msgBox != null) {
                            Message boxMsg = handler.obtainMessage();
                            boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                            boxMsg.obj = MsgHelper.formatCommonPrivateMsg(commonMsg.getData().getFuser(), commonMsg.getData().getTuser(), commonMsg.getData().getMsg());
                            handler.sendMessage(boxMsg);
                        }
                    } else {
                        if(msgBox != null) {
                            Message boxMsg = handler.obtainMessage();
                            boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                            boxMsg.obj = MsgHelper.formatCommonMsg(commonMsg.getData().getFuser(), commonMsg.getData().getMsg());
                            handler.sendMessage(boxMsg);
                        }
                    }
                    break;

                case "sendflower":// 鲜花
                    // Flower lines and their animation are both skipped when gift messages are
                    // turned off.
                    if (isShowGiftMsg) {
                        FlowerMsg flowerMsg = gson.fromJson(msg, FlowerMsg.class);

                        if(msgBox != null) {
                            Message boxMsg = handler.obtainMessage();
                            boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                            boxMsg.obj = MsgHelper.formatFlowerMsg(flowerMsg.getData().getFuser(), flowerMsg.getData().getNum() + "");
                            handler.sendMessage(boxMsg);
                        }

                        if (isShowGiftAnim) {
                            int num = flowerMsg.getData().getNum();

                            // Only a batch of exactly 10 flowers posts an animation; 9 or 11 post
                            // none.
                            if (num == 10) {
                                EventBus.getDefault().post(new GiftAnimMsg(null, null,
                                        "v", null));
                            }
                        }
                    }
                    break;

                case "sendprimsg":
                    PrivateMsg privateMsg = gson.fromJson(msg, PrivateMsg.class);
                    // Goes out with isAdd true; this fragment's receivedMsg picks it up and posts
                    // ADD_PRIVATE_MSG, so the page gets it through the same path as private
                    // messages from other sources.
                    String m = MsgHelper.formatPrivateMsg(privateMsg.getData().getFuser().getId(), privateMsg.getData().getFuser().getNick(), privateMsg.getData().getMsg(), true);
                    EventBus.getDefault().post(new ReceivedPrivateMsgEvent(true, m));
                    break;

                case "sendgift":// 礼物
                    if (isShowGiftMsg) {
                        GiftMsg giftMsg = gson.fromJson(msg, GiftMsg.class);
                        MsgGift gift = giftMsg.getData().getGift();
                        int gNum = giftMsg.getData().getNum();
                        String url = gift.getIcon();
                        String flv = gift.getFlv();
                        String id = gift.getGid();
                        MsgTUser to = giftMsg.getData().getTuser();

                        // With no receiver no chat line is built, though the animation below may
                        // still be posted.
                        if(msgBox != null &&to != null) {
                            Message boxMsg = handler.obtainMessage();
                            boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;

                            String receiverId = to.getId();
                            // Gifts to the anchor use the short form without a receiver; gifts to
                            // anyone else name the receiver. A receiver with no id throws
                            // NullPointerException, caught below, dropping the rest of the frame.
                            if(receiverId.equals(anchorId)) {
                                boxMsg.obj = MsgHelper.formatGiftMsg(giftMsg.getData().getFuser(), url, gNum+"");
                            } else {
                                boxMsg.obj = MsgHelper.formatGiftMsg(giftMsg.getData().getFuser(), to, url, gNum+"");
                            }
                            handler.sendMessage(boxMsg);
                        }

                        if (isShowGiftAnim) {
                            // Count to animation: 10 to 65 gives v, 66 to 187 smile, 188 to 519
                            // xin, 520 to 1313 v520, 1314 and up v1314, below 10 none; for example
                            // 100 gives smile and 9 gives nothing.
                            if (gNum == 10 || 10 < gNum && gNum < 66) {
                                EventBus.getDefault().post(new GiftAnimMsg(id, flv, "v", url));
                            } else if (gNum == 66 || 66 < gNum && gNum < 188) {
                                EventBus.getDefault().post(new GiftAnimMsg(id, flv, "smile", url));
                            } else if (gNum == 188 || 188 < gNum && gNum < 520) {
                                EventBus.getDefault().post(new GiftAnimMsg(id, flv, "xin", url));
                            } else if (gNum == 520 || 520 < gNum && gNum < 1314) {
                                EventBus.getDefault().post(new GiftAnimMsg(id, flv, "v520", url));
                            } else if (gNum >= 1314) {
                                EventBus.getDefault().post(new GiftAnimMsg(id, flv, "v1314", url));
                            }
                        }

                    }
                    break;

                case "sendlaba":// 大喇叭
                    // Broadcasts are not gated by the gift settings and always join the notice
                    // queue.
                    BroadcastMsg broadcastMsg = gson.fromJson(msg, BroadcastMsg.class);
                    Message broadcastHandMsg = handler.obtainMessage();
                    broadcastHandMsg.what = RoomChatWebViewFragment.ADD_SCROLL_NOTICE;
                    String source = broadcastMsg.getData().getFuser().getNick();
                    String broadcastWord = broadcastMsg.getData().getWord();

                    isContainEmotion = false;
                    // Only whether one emotion tag appears matters; find stops at the first match.
                    Matcher matcher = PATTERN.matcher(broadcastWord);
                    if(matcher.find()){
                        isContainEmotion = true;
                    }

                    // Type 1: broadcast text under the sender's nickname.
                    broadcastHandMsg.obj = new ScrollNoticeWord(index, 1, source, broadcastWord, isContainEmotion);
                    handler.sendMessage(broadcastHandMsg);
                    index++;

                    break;

                case "sendflyword":// 飞屏消息
                    FlyWordMsg flyWord = gson.fromJson(msg, FlyWordMsg.class);
                    EventBus.getDefault().post(new FlyWordReceiveEvent(new MsgItem(MsgItem.SYSTEM_MSG_FLY_WORD, flyWord.getData().getWord(), flyWord.getData().getFuser())));
                    break;

                case "agreesongorder":// 同意主播点歌
                    AgreeSongMsg agreeSongMsg = gson.fromJson(msg, AgreeSongMsg.class);
                    Message agreeHandMsg = handler.obtainMessage();
                    agreeHandMsg.what = RoomChatWebViewFragment.ADD_SCROLL_NOTICE;
                    String agreeDestination = agreeSongMsg.getData().getTuser().getNick();
                    // Type 3: song notice whose source is the fixed anchor label; the song name is
                    // passed on to formatSongMsg.
                    agreeHandMsg.obj = new ScrollNoticeWord(index, 3, "主播", agreeDestination, agreeSongMsg.getData().getOrder().getName());
                    handler.sendMessage(agreeHandMsg);
                    index++;
                    break;

                case "scrollgift":// 酷炫消息
                    ScrollGiftMsg scrollGiftMsg = gson.fromJson(msg, ScrollGiftMsg.class);
                    Message scrollGiftHandMsg = handler.obtainMessage();
                    scrollGiftHandMsg.what = RoomChatWebViewFragment.ADD_SCROLL_NOTICE;
                    String scrollGiftSource = scrollGiftMsg.getData().getFuser().getNick();
                    String scrollGiftDestination = scrollGiftMsg.getData().getTuser().getNick();
                    String icon = scrollGiftMsg.getData().getGift().getIcon();

                    CommonUtil.log(TAG, "滚动礼物图标:" + icon);
                    // The icon path gets the upload host string in front, and the full URL serves
                    // as both the loader address and the cache key.
                    icon = SystemApp.getInstance().getString(R.string.upload_host) + icon;
                    int num = scrollGiftMsg.getData().getNum();
                    scrollGiftHandMsg.obj = new ScrollNoticeWord(index, 2, scrollGiftSource, scrollGiftDestination, icon, num);
                    handler.sendMessage(scrollGiftHandMsg);
                    index++;
                    break;

                case "join":
                    JoinMsg joinMsg = gson.fromJson(msg, JoinMsg.class);
                    // Only user ids below 100000000 get a welcome line: 12345 does, 100000000 does
                    // not. A non-numeric id throws NumberFormatException, caught below, which also
                    // skips the count and online updates after it.
                    if(msgBox != null && Long.parseLong(joinMsg.getData().getFuser().getId()) < 100000000) {
                        Message boxMsg = handler.obtainMessage();
                        boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                        boxMsg.obj = MsgHelper.formatSystemMsg("欢迎", joinMsg.getData().getFuser().getNick(), "进入直播间");
                        handler.sendMessage(boxMsg);
                    }
                    //更新人数
                    EventBus.getDefault().post(new UpdateOnlineNumEvent(joinMsg.getData().getLiveonlines()));
                    //上线
                    EventBus.getDefault().postSticky(new OnlineChangeEvent(OnlineChangeEvent.OPERA_ADD, joinMsg.getData().getFuser()));
                    break;

                case "leave":
                    // Leave reuses the join payload class; only the count and the online list
                    // change, and no chat line is shown.
                    JoinMsg leaveMsg = gson.fromJson(msg, JoinMsg.class);
                    // 直播信息离开消息暂不显示
                    //更新人数
                    EventBus.getDefault().post(new UpdateOnlineNumEvent(leaveMsg.getData().getLiveonlines()));
                    //下线
                    EventBus.getDefault().post(new OnlineChangeEvent(OnlineChangeEvent.OPERA_DEL, leaveMsg.getData().getFuser()));
                    break;

                case "onlines"://上线用户数据集
                    OnlineMsg online = gson.fromJson(msg, OnlineMsg.class);
                    //显示所有上线用户
                    EventBus.getDefault().post(new OnlineChangeEvent(OnlineChangeEvent.OPERA_INIT, online.getData()));
                    break;

                case "startlive":
                    //启动直播
                    EventBus.getDefault().post(new LiveStopAndStartEvent(18));
                    if(msgBox != null) {
                        Message boxMsg = handler.obtainMessage();
                        boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                        boxMsg.obj = MsgHelper.formatSystemMsg("开始直播了");
                        handler.sendMessage(boxMsg);
                    }
                    break;

                case "stoplive":
                    //停播
                    EventBus.getDefault().post(new LiveStopAndStartEvent(17));
                    if(msgBox != null) {
                        Message boxMsg = handler.obtainMessage();
                        boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                        boxMsg.obj = MsgHelper.formatSystemMsg("停止直播了");
                        handler.sendMessage(boxMsg);
                    }
                    break;

                case "addmute":
                    //禁言用户
                    MuteMsg muteMsg = gson.fromJson(msg, MuteMsg.class);
                    if(msgBox != null) {
                        Message boxMsg = handler.obtainMessage();
                        boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                        boxMsg.obj = MsgHelper.formatSystemMsg(null, muteMsg.getData().getTuser().getNick(), "被禁言");
                        handler.sendMessage(boxMsg);
                    }
                    break;

                case "cancelmute":
                    //取消禁言用户
                    MuteMsg muteMsgCancel = gson.fromJson(msg, MuteMsg.class);
                    if(msgBox != null) {
                        Message boxMsg = handler.obtainMessage();
                        boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                        boxMsg.obj = MsgHelper.formatSystemMsg(null, muteMsgCancel.getData().getTuser().getNick(), "被解除禁言");
                        handler.sendMessage(boxMsg);
                    }
                    break;

                case "addkick":
                    //踢人
                    KickUserMsg kickMsg = gson.fromJson(msg, KickUserMsg.class);
                    if(msgBox != null) {
                        Message boxMsg = handler.obtainMessage();
                        boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                        boxMsg.obj = MsgHelper.formatSystemMsg(null, kickMsg.getData().getTuser().getNick(), "被踢出房间");
                        handler.sendMessage(boxMsg);
                    }
                    // A kicked user is also dropped from the online list; a missing sender or
                    // receiver only ends the events silently, after the chat line has been posted.
                    PrivaVioUtil.log(TAG, kickMsg.getData().getTuser().getId() + "@@" + ownerId);
                    try {
                        EventBus.getDefault().post(new KickOutEvent(kickMsg.getData().getFuser(), kickMsg.getData().getTuser()));
                        MsgFUser user = new MsgFUser(kickMsg.getData().getTuser().getId(), "");
                        EventBus.getDefault().post(new OnlineChangeEvent(OnlineChangeEvent.OPERA_DEL, user));
                    } catch (NullPointerException e) {
                    }
                    break;

                case "addadmin":
                    //设置管理员
                    AdminMsg adminMsg = gson.fromJson(msg, AdminMsg.class);
                    if(msgBox != null) {
                        Message boxMsg = handler.obtainMessage();
                        boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                        boxMsg.obj = MsgHelper.formatSystemMsg(null, adminMsg.getData().getTuser().getNick(), "被任命管理员");
                        handler.sendMessage(boxMsg);
                    }
                    break;

                case "canceladmin":
                    //取消管理员
                    AdminMsg cancelAdminMsg = gson.fromJson(msg, AdminMsg.class);
                    if(msgBox != null) {
                        Message boxMsg = handler.obtainMessage();
                        boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                        boxMsg.obj = MsgHelper.formatSystemMsg(null, cancelAdminMsg.getData().getTuser().getNick(), "被取消管理员");
                        handler.sendMessage(boxMsg);
                    }
                    break;

                case "anchorlvl":
                    //主播当前等级
                    LVMsg lvMsg = gson.fromJson(msg, LVMsg.class);
                    EventBus.getDefault().post(new AnchorLvEvent(lvMsg.getData().getLvl()));
                    break;

                case "systemmessage":
                    //系统消息
                    SystemMsg systemMsg = gson.fromJson(msg, SystemMsg.class);
                    if(msgBox != null) {
                        Message boxMsg = handler.obtainMessage();
                        boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                        boxMsg.obj = MsgHelper.formatMSystemMsg(systemMsg.getData().getMsg(), systemMsg.getData().getHref());
                        handler.sendMessage(boxMsg);
                    }
                    break;

                case "sendguard":
                    //房间点亮
                    GuardMsg guardMsg = gson.fromJson(msg, GuardMsg.class);
                    if(msgBox != null) {
                        Message boxMsg = handler.obtainMessage();
                        boxMsg.what = RoomChatWebViewFragment.UPDATE_WEB_LIST;
                        boxMsg.obj = MsgHelper.formatGuardMsg(guardMsg.getData().getFuser(), guardMsg.getData().getLvl(), guardMsg.getData().getNum() + "");
                        handler.sendMessage(boxMsg);
                    }
                    break;

                case "anchorlvlup":
                    //主播升级提醒
                    AnchorLvUpMsg anchorLvUpMsg = gson.fromJson(msg, AnchorLvUpMsg.class);
                    // A missing field here only skips the event, without the log line the outer
                    // catch would write.
                    try {
                        EventBus.getDefault().post(new AnchorLvUpEvent(anchorLvUpMsg.getData().getFuser().getNick(), anchorLvUpMsg.getData().getLvl() + ""));
                    } catch (NullPointerException e) {
                    }
                    break;

                case "richlvlup":
                    //用户升级提醒
                    UserRichUpMsg userRichUpMsg = gson.fromJson(msg, UserRichUpMsg.class);
                    try {
                        EventBus.getDefault().post(new UserRichUpEvent(userRichUpMsg.getData().getFuser().getNick(), userRichUpMsg.getData().getLvl() + ""));
                    } catch (NullPointerException e) {
                    }
                    break;
            }
        } catch (JsonParseException e) {
            // Malformed JSON is logged and the frame ignored; a frame missing a field or carrying
            // a non-numeric id is logged below and ignored the same way.
            PrivaVioUtil.log(TAG, "消息解析异常" + e.getMessage());
            return;
        } catch (NullPointerException | NumberFormatException e) {
            PrivaVioUtil.log(TAG, "消息缺少字段或id不是数字" + msg);
        }

        if (item != null && item.getType() != MsgItem.PRIVATE_MSG) {
            Message message = handler.obtainMessage();
            message.what = RoomChatWebViewFragment.UPDATE_MSG;
            message.obj = item;
            handler.sendMessage(message);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Main-thread side of the handler codes. Chat lines and private messages reach the page as
        // one quoted argument built by toJsString; the notice codes drive the queue and the
        // strip's visibility.
        switch (msg.what) {
            case RoomChatWebViewFragment.ADD_PRIVATE_MSG:
                msgBox.loadUrl("javascript:addPrivateMsg(" + toJsString(msg.obj.toString()) + ")");
                break;

            case WEB_SCROLL_TO_TOP:
                msgBox.loadUrl("javascript:scrollToTop()");
                break;

            case RoomChatWebViewFragment.UPDATE_WEB_LIST :
                msgBox.loadUrl("javascript:addMsg(" + toJsString(msg.obj.toString()) + ")");
                break;

            case RoomChatWebViewFragment.ADD_SCROLL_NOTICE:
                // Appending happens on the main thread; the notice waits until a poll reaches it
                // at the head.
                flyScrollNoticeWordsHandle(5, (ScrollNoticeWord) msg.obj);
                break;

            case RoomChatWebViewFragment.HIDE_SCROLL_VIEW:
                if (scrollBox.getVisibility() == View.VISIBLE) {
                    scrollBox.setVisibility(View.INVISIBLE);
                }
                break;

            case 1001:
                // Shows the box if work waits and it is hidden, then asks for a word only when the
                // strip is on screen, running and prepared; a paused strip, as after onPause, gets
                // nothing.
                if (scrollingNotices.size() > 0 && scrollBox.getVisibility() == View.INVISIBLE) {
                    scrollBox.setVisibility(View.VISIBLE);
                }

                if (scrollingNotices.size() > 0 && mScrollingNoticeView.isShown() && !mScrollingNoticeView.isPaused() && mScrollingNoticeView.isPrepared()) {
                    handler.sendEmptyMessage(RoomChatWebViewFragment.SHOW_SCROLL_WORD);
                }
                break;

            case RoomChatWebViewFragment.SHOW_SCROLL_WORD:
                // danmakuShown may have emptied the queue since 1001 looked at it.
                synchronized (this) {
                    if (scrollingNotices.size() > 0) {
                        addScrollNoticeWord(scrollingNotices.get(0));
                    }
                }
                break;
        }
    }

    private String toJsString(String value) {
        return gson.toJson(value).replace("%", "\\u0025");
    }

    public void startWebSocket() {
        if (roomSocket != null) {
            // Marks CONNECTING before the async connect, so the reconnect task does not start a
            // second attempt while this one runs; with roomSocket null, as after onDestroyView,
            // nothing happens.
            webSocketState = RoomChatWebViewFragment.WEB_SOCKET_CONNECTING;
            AsyncHttpClient.getDefaultInstance().websocket(roomSocket, "my-protocol", this);
        }
    }

    public void checkWebSocketState() {
        // Creates the daemon timer and task on first use and runs the check first after 10 s, then
        // every 10 s. A TimerTask can be scheduled only once, so this must not run twice for one
        // task; onDestroyView nulls both so a rebuilt view gets a new pair.
        if (timer == null) {
            timer = new Timer(true);
        }

        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    if (!isDestroy && webSocketState == RoomChatWebViewFragment.WEB_SOCKET_CLOSE) {
                        PrivaVioUtil.log(TAG, "检测到webSocket已断开,重连中...");
                        startWebSocket();
                    }
                }
            };
        }

        timer.schedule(task, 10 * 1000, 10 * 1000);
    }

    @Subscribe
    public void msgSetting(MsgSettingEvent event) {
        // Code 1 sets gift animations and code 2 gift messages from isOpen; other codes leave both
        // flags as they are. Only these fields change, and onCreateView reloads them from
        // preferences when the view is rebuilt.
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

    @Subscribe
    public void receivedMsg(ReceivedPrivateMsgEvent event) {
        // Only events with isAdd true reach the page; the false event from setUserVisibleHint is
        // ignored here.
        if (event.isAdd()) {
            PrivaVioUtil.log(TAG, "私聊消息==" + event.getMsg());
            Message msg = handler.obtainMessage();
            msg.what = ADD_PRIVATE_MSG;
            msg.obj = event.getMsg();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The strip pauses only once prepared, and onResume resumes only a prepared strip that is
        // paused, so an unprepared view is left alone.
        if (mScrollingNoticeView != null && mScrollingNoticeView.isPrepared()) {
            mScrollingNoticeView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mScrollingNoticeView != null && mScrollingNoticeView.isPrepared() && mScrollingNoticeView.isPaused()) {
            mScrollingNoticeView.resume();
        }
    }

    @Subscribe
    public void resetChatList(ChatListScrollEvent event) {
        // The scroll waits 500 ms on the handler; if the view is destroyed first,
        // removeCallbacksAndMessages in onDestroyView drops it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(msgBox != null) {
                    msgBox.loadUrl("javascript:scrollToTop()");
                }
            }
        }, 500);
    }

    @Override
    public void onDestroyView() {
        // Set before the socket is closed, so the CLOSE state from the close callback cannot lead
        // the reconnect task or a pending connect to reopen it.
        isDestroy = true;
        // Timers and tasks are cancelled and nulled because cancelled ones cannot be scheduled
        // again; the rebuilt view creates new ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

        if(timerGetNotice != null) {
            timerGetNotice.cancel();
            timerGetNotice = null;
        }

        if(getNoticeTask != null) {
            getNoticeTask.cancel();
            getNoticeTask = null;
        }

        EventBus.getDefault().unregister(this);
        if (socket != null) {
            socket.close();
        }
        // Clearing the address turns startWebSocket into a no-op, and removing handler messages
        // drops queued page calls and notice steps.
        roomSocket = null;
        socket = null;
        handler.removeCallbacksAndMessages(null);

        if(mScrollingNoticeView != null) {
            // Released and nulled so the notice poll and addScrollNoticeWord see no view and stop
            // touching it.
            mScrollingNoticeView.release();
            mScrollingNoticeView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public SpannableStringBuilder formatBroadCastMsg(String nick, String msg) {
        // The 7-char placeholder msgIcon is covered by the broadcast icon and a space follows, so
        // the nickname starts at 8; with nick Amy the color span runs 8 to 11, followed by 说： and
        // the message passed through EmotionManager.parseCharSequence.
        String text = "msgIcon";

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(getActivity(), R.mipmap.broadcast_icon, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableStringBuilder.setSpan(span, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(" ").append(nick).append("说：");
        int skip = nick.length();

        ForegroundColorSpan span1 = new ForegroundColorSpan(ORG_COLOR);

        spannableStringBuilder.setSpan(span1, 8, skip + 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spannableStringBuilder.append(EmotionManager.parseCharSequence(new SpannableStringBuilder(msg), 0, msg.length()));

        return spannableStringBuilder;
    }

    public SpannableStringBuilder formatSongMsg(String toNick, String name) {
        // After msgIcon and a space, indices 8 and 9 hold the anchor label, colored by the span 8
        // to 10; 同意了 fills 10 to 12, so the listener's nickname starts at 13, and with toNick Bo
        // the second span is 13 to 15.
        String text = "msgIcon";

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(getActivity(), R.mipmap.notice_music_icon, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableStringBuilder.setSpan(span, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(" 主播").append("同意了").append(toNick).append("点的歌曲《").append(name).append("》");

        int skip = toNick.length();

        ForegroundColorSpan span1 = new ForegroundColorSpan(ORG_COLOR);

        spannableStringBuilder.setSpan(span1, 8, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ORG_COLOR), 13, skip + 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }


    /**
     * 格式化礼物消息(通用礼物消息)
     */
    public SpannableStringBuilder formatGiftMsg(Drawable giftIcon, String fromNick, String toNick, String num) {
        // For a sender a chars long and a receiver b long, fromNick spans 8 to 8+a and the sender
        // and receiver are parted by a space, 送 and a space, so toNick spans 11+a to 11+a+b. The
        // 8-char giftIcon placeholder spans 11+a+b to 19+a+b and is replaced by the loaded icon.
        // With Amy and Bo that is 8 to 11, 14 to 16 and icon 16 to 24, then x and the count.
        String text = "msgIcon";

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(getActivity(), R.mipmap.notice_gift_icon, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableStringBuilder.setSpan(span, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(" ").append(fromNick).append(" ").append("送").append(" ").append(toNick)
                .append("giftIcon").append("x").append(num);
        int skipA = fromNick.length();
        int skipB = toNick.length();
        ForegroundColorSpan span1 = new ForegroundColorSpan(ORG_COLOR);
        spannableStringBuilder.setSpan(span1, 8, skipA + 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ORG_COLOR), skipA + 11, skipA + 11 + skipB, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        ImageSpan span2 = new ImageSpan(giftIcon, DynamicDrawableSpan.ALIGN_BOTTOM);
        spannableStringBuilder.setSpan(span2, skipA + 11 + skipB, skipA + 19 + skipB, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public static final Pattern PATTERN = Pattern.compile("\\[/[\u0391-\uFFE5]+\\]");
}
