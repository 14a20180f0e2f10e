/*
 * The room screen takes a RoomInfo from its intent and closes without one. onCreate builds the
 * tabbed pager, input bar and gift panel, then registers on EventBus. Sending text, profile-card
 * actions and gifts are HTTP requests, and most of their visible results come back through the
 * chat connection rather than from the response. Room events are funnelled by toMain into handler
 * messages and drawn in showEvent, while delayed messages hide the notice and the gift banner.
 * currentCoin is a local balance, lowered after each paid send and replaced by UpdateBalanceEvent.
 */
package com.velmetra.live.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.http.BaseResponseModel;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.view.FrescoImageView;
import com.privavio.view.widget.PagerSlidingTabStrip;
import com.umeng.socialize.UMShareAPI;
import com.velmetra.live.R;
import com.velmetra.live.adapter.GiftNumSelectorAdapter;
import com.velmetra.live.adapter.GiftTagSelectorAdapter;
import com.velmetra.live.adapter.RoomModelPagerAdapter;
import com.velmetra.live.entity.Gift;
import com.velmetra.live.entity.GiftNumSelectorItem;
import com.velmetra.live.entity.GiftTagSelectorItem;
import com.velmetra.live.entity.MainRoomShareContent;
import com.velmetra.live.entity.RoomInfo;
import com.velmetra.live.entity.anim.GiftAnimMsg;
import com.velmetra.live.entity.model.GiftListModel;
import com.velmetra.live.entity.model.PrivateMsgModel;
import com.velmetra.live.entity.msg.MsgTUser;
import com.velmetra.live.entity.msg.PrivateMsgBody;
import com.velmetra.live.eventbus.AnchorLvEvent;
import com.velmetra.live.eventbus.AnchorLvUpEvent;
import com.velmetra.live.eventbus.BroadCastSuccessEvent;
import com.velmetra.live.eventbus.FlyWordReceiveEvent;
import com.velmetra.live.eventbus.FlyWordSuccessEvent;
import com.velmetra.live.eventbus.KickOutEvent;
import com.velmetra.live.eventbus.LiveStopAndStartEvent;
import com.velmetra.live.eventbus.MFavoriteEvent;
import com.velmetra.live.eventbus.ReceivedPrivateMsgEvent;
import com.velmetra.live.eventbus.UpdateBalanceEvent;
import com.velmetra.live.eventbus.UpdateOnlineNumEvent;
import com.velmetra.live.eventbus.UserHeaderClickedEvent;
import com.velmetra.live.eventbus.UserRichUpEvent;
import com.velmetra.live.util.CommonUtil;
import com.velmetra.live.util.MsgHelper;
import com.velmetra.live.view.InputBar;
import com.velmetra.live.view.MWebView;
import com.velmetra.live.view.widget.MainRoomShareBoard;
import com.velmetra.live.view.widget.RoomBottomPopWin;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 直播间：四个页签（公聊、私聊、在线、更多）共用一个消息 WebView，底部是输入条；
 * 用户资料卡、礼物面板和分享面板从这里打开；聊天页发来的房间事件在这里以最简形式显示。
 * 不播放视频。
 */
public class MainRoom extends BaseAct implements RoomBottomPopWin.PopWinBottomBarOperaCallBack,
        InputBar.InputBarWithBoardListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Used both as the tag of every request sent here and to cancel them all in onDestroy.
     */
    public static final String TAG = "MainRoom";
    public static final String EXTRA_MAIN_ROOM_INFO = "extra_main_room_info";
    /**
     * These are the what codes for handler messages. handleMsg dispatches on them, and
     * removeMessages uses the two hide codes to restart their timers.
     */
    private static final int HIDE_NOTICE = 1;
    private static final int HIDE_GIFT_ANIM = 2;
    private static final int ROOM_EVENT = 3;

    /**
     * Index 1 is the private tab; showEvent restores its label from this array when clearing the
     * unread mark.
     */
    private String[] modelTitles = {"公聊", "私聊", "在线", "更多"};
    private RoomInfo room;
    /**
     * This is a local copy of the balance, seeded from RoomInfo and shown in the gift panel. It is
     * lowered after successful paid sends and replaced by UpdateBalanceEvent.
     */
    private long currentCoin;

    private MWebView msgBox;
    private RoomModelPagerAdapter modelPagerAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip tabStrip;
    private InputBar inputBar;
    /**
     * Set by the input bar through onPrivateStateChange; it decides whether onSend uses the
     * private or the public endpoint.
     */
    private boolean isPrivate = false;
    // "对TA说" 的对象，发出一条公聊后清除
    private String pubToUid;
    // 自己发出的私聊也走 ReceivedPrivateMsgEvent，不算未读
    private boolean isSelfPrivateMsg = false;

    private RoomBottomPopWin bottomPopWin;
    private MainRoomShareBoard shareBoard;
    private TextView onlineNum, liveState, anchorLv, notice, giftAnimName, balance, giftChoice;
    private FrescoImageView giftAnimIcon;
    private View giftAnimBox, giftPanel;

    // 礼物面板
    private List<Gift> gifts = new ArrayList<>();
    /**
     * Display strings are kept index-aligned with gifts, so a click position in gift_list picks
     * the matching Gift.
     */
    private List<String> giftNames = new ArrayList<>();
    private ArrayAdapter<String> giftAdapter;
    /**
     * Receiver choices, starting with the anchor built from RoomInfo in init.
     */
    private List<GiftTagSelectorItem> tags = new ArrayList<>();
    private GiftTagSelectorAdapter tagAdapter;
    /**
     * Fixed quantity presets; selNum starts at the first one, a count of 1.
     */
    private List<GiftNumSelectorItem> nums = new ArrayList<>();
    /**
     * selTag and selNum are set in init, so they are never null by the time showGiftChoice runs.
     * selGift stays null until the gift list loads or a gift is tapped.
     */
    private Gift selGift;
    private GiftTagSelectorItem selTag;
    private GiftNumSelectorItem selNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RoomInfo arrives as a Serializable extra. Without it the screen closes before any view
        // or subscription exists, which is why onDestroy checks isRegistered.
        room = (RoomInfo) getIntent().getSerializableExtra(EXTRA_MAIN_ROOM_INFO);
        if (room == null) {
            finish();
            return;
        }
        currentCoin = room.getCoin();
        setContentView(R.layout.main_room);
        init();
        // Registration comes last, so no event reaches a subscriber before the views it touches
        // exist.
        EventBus.getDefault().register(this);
    }

    private void init() {
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        findViewById(R.id.room_share_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.room_title)).setText(room.getNick());
        onlineNum = (TextView) findViewById(R.id.room_online_num);
        liveState = (TextView) findViewById(R.id.room_live_state);
        // Only the string "1" reads as live; any other value, including null, shows 已停播.
        liveState.setText("1".equals(room.getLivestatus()) ? "直播中" : "已停播");
        anchorLv = (TextView) findViewById(R.id.room_anchor_lv);
        notice = (TextView) findViewById(R.id.room_notice);
        giftAnimBox = findViewById(R.id.gift_anim_box);
        giftAnimIcon = (FrescoImageView) findViewById(R.id.gift_anim_icon);
        giftAnimName = (TextView) findViewById(R.id.gift_anim_name);

        // 消息 WebView 由各页自己加到布局里，这里不能给它父容器
        msgBox = new MWebView(this);
        // The adapter gets the chat socket address, the room ids, the three prices and the
        // starting balance. This class never passes it later balance changes.
        modelPagerAdapter = new RoomModelPagerAdapter(getSupportFragmentManager(), modelTitles,
                room.getWebsocket(), room.getRid(), room.getLivename(), room.getOwnerid(),
                room.getFlywordprice(), room.getBroadcastprice(), room.getSongprice(), currentCoin);
        mViewPager = (ViewPager) findViewById(R.id.room_model_pager);
        // 四页常驻：在线页须在聊天连上之前订阅在线列表，共享的 WebView 也不随页面销毁
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(modelPagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.room_tab_strip);
        tabStrip.setViewPager(mViewPager);

        inputBar = (InputBar) findViewById(R.id.room_input_bar);
        inputBar.setInputBarWithBoardListener(this);
        // InputBar 自己的布局监听是空的，键盘状态由这里检查
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs on every layout pass of the whole window, so the keyboard check it
                // calls runs often.
                inputBar.checkKeyBoardState();
            }
        });

        giftPanel = findViewById(R.id.gift_panel);
        balance = (TextView) findViewById(R.id.gift_panel_balance);
        giftChoice = (TextView) findViewById(R.id.gift_panel_choice);
        findViewById(R.id.gift_panel_close).setOnClickListener(this);
        findViewById(R.id.gift_send_btn).setOnClickListener(this);
        // Plain text rows backed by giftNames; the list starts empty and fills when requestGifts
        // succeeds.
        giftAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, giftNames);
        initGiftList(R.id.gift_list, giftAdapter);
        // The anchor is the default receiver, with the room id used as its uid and the room nick
        // as its name.
        tags.add(new GiftTagSelectorItem(room.getRid(), room.getNick()));
        selTag = tags.get(0);
        tagAdapter = new GiftTagSelectorAdapter(this, tags);
        initGiftList(R.id.gift_tag_list, tagAdapter);
        nums.add(new GiftNumSelectorItem(1, "一心一意"));
        nums.add(new GiftNumSelectorItem(10, "十全十美"));
        nums.add(new GiftNumSelectorItem(66, "六六大顺"));
        nums.add(new GiftNumSelectorItem(188, "要抱抱"));
        nums.add(new GiftNumSelectorItem(520, "我爱你"));
        nums.add(new GiftNumSelectorItem(1314, "一生一世"));
        selNum = nums.get(0);
        initGiftList(R.id.gift_num_list, new GiftNumSelectorAdapter(this, nums));
    }

    /**
     * All three lists share this activity as their click listener; onItemClick tells them apart by
     * the list's view id.
     */
    private void initGiftList(int id, ListAdapter adapter) {
        ListView list = (ListView) findViewById(id);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    public MWebView getMsgBox() {
        return msgBox;
    }

    public RoomModelPagerAdapter getModelPagerAdapter() {
        return modelPagerAdapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn:
                onBackPressed();
                break;
            case R.id.room_share_btn:
                // The board is built once with the share title, text, room link and avatar, then
                // reused on later taps.
                if (shareBoard == null) {
                    shareBoard = new MainRoomShareBoard(this, UMShareAPI.get(this), new MainRoomShareContent(
                            room.getNick() + "的直播间", room.getNick() + "正在直播，快来看看吧",
                            getString(R.string.api_host) + "/room/" + room.getRid(), getString(R.string.upload_host) + room.getAvatar()));
                }
                shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.gift_panel_close:
                giftPanel.setVisibility(View.GONE);
                break;
            case R.id.gift_send_btn:
                sendGift();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the backing list of the tapped ListView. Every tap ends in
        // showGiftChoice, so the summary line follows the selection.
        switch (parent.getId()) {
            case R.id.gift_list:
                selGift = gifts.get(position);
                break;
            case R.id.gift_tag_list:
                selTag = tags.get(position);
                break;
            case R.id.gift_num_list:
                selNum = nums.get(position);
                break;
        }
        showGiftChoice();
    }

    @Override
    public void handleMsg(Message msg) {
        // The HIDE_ codes come from the delayed timers; ROOM_EVENT comes from toMain with the
        // event in obj.
        switch (msg.what) {
            case HIDE_NOTICE:
                notice.setVisibility(View.GONE);
                break;
            case HIDE_GIFT_ANIM:
                giftAnimBox.setVisibility(View.GONE);
                break;
            case ROOM_EVENT:
                showEvent(msg.obj);
                break;
        }
    }

    // ---- 聊天输入 ----

    @Override
    public void onSend(String msg) {
        // Both paths send livename, rid and msg. The private path adds the chosen receiver, and
        // the public path adds pubToUid only when a target is set.
        RequestParam param = RequestParam.builder(this);
        param.put("livename", room.getLivename());
        param.put("rid", room.getRid());
        param.put("msg", msg);
        if (isPrivate) {
            // receiveMsgUid is read straight from the input bar. When it is null nothing is sent
            // and the text stays in the input.
            if (inputBar.receiveMsgUid == null) {
                alert("请先在用户资料卡上选择私聊对象");
                return;
            }
            param.put("uid", inputBar.receiveMsgUid);
            CommonUtil.request(this, "/app/1/sendPriMsg", param, TAG, new PrivaVioResponseHandler<PrivateMsgModel>(this, PrivateMsgModel.class) {
                @Override
                public void privaVioErr(int errCode, String msg) {
                    alert(msg);
                }

                @Override
                public void privaVioSuccess(String response) {
                    inputBar.clearInput();
                    // 和收到的私聊一样交给聊天页加入私聊列表
                    PrivateMsgBody sent = model.getD().getData();
                    // The flag is raised only around the post. Subscribers run during post, so
                    // onPrivateMsg sees it and can tell this post from real incoming messages; it
                    // is reset right after.
                    isSelfPrivateMsg = true;
                    EventBus.getDefault().post(new ReceivedPrivateMsgEvent(true, MsgHelper.formatPrivateMsg(
                            sent.getTuser().getId(), sent.getTuser().getNick(), sent.getMsg(), false)));
                    isSelfPrivateMsg = false;
                }
            });
        } else {
            if (pubToUid != null) {
                param.put("uid", pubToUid);
            }
            CommonUtil.request(this, "/app/1/sendPubMsg", param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this, BaseResponseModel.class) {
                @Override
                public void privaVioErr(int errCode, String msg) {
                    alert(msg);
                }

                @Override
                public void privaVioSuccess(String response) {
                    // 消息本身由聊天室推回来显示
                    inputBar.clearInput();
                    // Clearing pubToUid makes the next public message go to everyone again and
                    // restores the default hint.
                    if (pubToUid != null) {
                        pubToUid = null;
                        inputBar.mInput.setHint("和大家聊聊吧");
                    }
                }
            });
        }
    }

    @Override
    public void onOpenGiftWin(String receiverUid, String receiverNick) {
        openGiftPanel(receiverUid, receiverNick);
    }

    @Override
    public void onPrivateStateChange(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    // ---- 用户资料卡 ----

    // 聊天页和在线列表都在主线程发出
    @Subscribe
    public void onUserHeaderClicked(UserHeaderClickedEvent event) {
        // The card pop-up is created once and reused; each click only refreshes it with the room
        // and the clicked uid before showing it.
        if (bottomPopWin == null) {
            bottomPopWin = new RoomBottomPopWin(this);
            bottomPopWin.setCallBack(this);
        }
        bottomPopWin.updateBaseInfo(room.getRid(), room.getLivename(), event.getUid());
        bottomPopWin.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void sayToSomeBody(String uid, String name, int popWinType) {
        // popWinType 2 switches the bar to private with this user, and 1 addresses the next public
        // message to them. Any other type clears both, and the hint names the user in every case.
        inputBar.updatePrivate(popWinType == 2, uid, name);
        pubToUid = popWinType == 1 ? uid : null;
        inputBar.mInput.setHint("对" + name + "说");
    }

    @Override
    public void gift(String uid, String name) {
        openGiftPanel(uid, name);
    }

    @Override
    public void favorite(String uid, boolean confirm) {
        // One path adds or removes a follow; MFavoriteEvent carries confirm so listeners learn the
        // new state.
        cardRequest(confirm ? "/app/1/addFollow" : "/app/1/cancelFollow", uid, confirm ? "关注成功" : "已取消关注", new MFavoriteEvent(confirm));
    }

    // 踢人、禁言、任命的结果由聊天室推回来显示
    @Override
    public void kick(String uid, boolean confirm) {
        cardRequest(confirm ? "/app/1/addKick" : "/app/1/cancelKick", uid, null, null);
    }

    @Override
    public void setMute(String uid, boolean confirm) {
        cardRequest(confirm ? "/app/1/addMute" : "/app/1/cancelMute", uid, null, null);
    }

    @Override
    public void setAdmin(String uid, boolean confirm) {
        cardRequest(confirm ? "/app/1/addAdmin" : "/app/1/cancelAdmin", uid, null, null);
    }

    @Override
    public void report(final String uid) {
        // Reporting goes through a confirm dialog first; the request runs only when 举报 is pressed.
        dialog("举报", "取消", R.color.orange_FC563C, R.color.first_text_424242, "是否举报TA", "有政治、暴力和色情等行为", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardRequest("/app/1/reportUser", uid, "举报成功", null);
            }
        });
    }

    /** 资料卡上的操作：参数 livename、rid、uid；成功后提示 done（可为 null）并发出 event（可为 null）。 */
    private void cardRequest(String path, String uid, final String done, final Object event) {
        RequestParam param = RequestParam.builder(this);
        param.put("livename", room.getLivename());
        param.put("rid", room.getRid());
        param.put("uid", uid);
        // Errors show the server text. On success the message and the event are each skipped when
        // null, and kick, mute and admin pass both as null.
        CommonUtil.request(this, path, param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this, BaseResponseModel.class) {
            @Override
            public void privaVioErr(int errCode, String msg) {
                alert(msg);
            }

            @Override
            public void privaVioSuccess(String response) {
                if (done != null) {
                    alert(done);
                }
                if (event != null) {
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    // ---- 礼物面板 ----

    /** 打开礼物面板；uid 不为空时把他加入并选为收礼人，否则收礼人不变（默认主播）。 */
    private void openGiftPanel(String uid, String nick) {
        // A null uid leaves selTag as it was. Otherwise the loop keeps the last tag whose uid
        // matches, and a new tag is made only when none matches.
        if (uid != null) {
            selTag = null;
            for (GiftTagSelectorItem tag : tags) {
                if (uid.equals(tag.getUid())) {
                    selTag = tag;
                }
            }
            if (selTag == null) {
                selTag = new GiftTagSelectorItem(uid, nick);
                tagAdapter.addItem(selTag);
            }
        }
        // Gifts load lazily on the first open. The panel is shown at once, and its summary updates
        // again when the list arrives.
        if (gifts.isEmpty()) {
            requestGifts();
        }
        showGiftChoice();
        giftPanel.setVisibility(View.VISIBLE);
    }

    private void requestGifts() {
        RequestParam param = RequestParam.builder(this);
        param.put("rid", room.getRid());
        CommonUtil.request(this, "/app/1/getGifts", param, TAG, new PrivaVioResponseHandler<GiftListModel>(this, GiftListModel.class) {
            @Override
            public void privaVioErr(int errCode, String msg) {
                alert(msg);
            }

            @Override
            public void privaVioSuccess(String response) {
                // The non-empty check drops a second response, for example when the panel was
                // opened twice before the first load finished, so names are not added twice.
                if (model.getD() == null || !gifts.isEmpty()) {
                    return;
                }
                gifts.addAll(model.getD());
                for (Gift g : gifts) {
                    giftNames.add(g.getName() + "  " + g.getPrice() + "星币");
                }
                giftAdapter.notifyDataSetChanged();
                // The first gift becomes the default choice. An empty list leaves selGift null, so
                // sendGift does nothing.
                if (!gifts.isEmpty()) {
                    selGift = gifts.get(0);
                }
                showGiftChoice();
            }
        });
    }

    private void showGiftChoice() {
        balance.setText("余额：" + currentCoin + "星币");
        // Before gifts load the gift name part is blank, giving for example "送给 nick： x1".
        giftChoice.setText("送给 " + selTag.getNick() + "：" + (selGift == null ? "" : selGift.getName()) + " x" + selNum.getNum());
    }

    private void sendGift() {
        // Nothing is sent until a gift is chosen or loaded.
        if (selGift == null) {
            return;
        }
        // Gift and count are captured now, so changing the selection while the request runs does
        // not change the local deduction on success.
        final Gift gift = selGift;
        final int num = selNum.getNum();
        RequestParam param = RequestParam.builder(this);
        param.put("livename", room.getLivename());
        param.put("rid", room.getRid());
        // For the default anchor tag this is the room id; otherwise it is the uid taken from a
        // profile card.
        param.put("uid", selTag.getUid());
        param.put("gid", gift.getGid());
        param.put("num", num + "");
        // 余额不足 (code 8) 走 costErr
        CommonUtil.request(this, "/app/1/sendGift", param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this, BaseResponseModel.class) {
            @Override
            public void privaVioErr(int errCode, String msg) {
                alert(msg);
            }

            // The price is a string parsed as a long; price 10 with num 66 lowers currentCoin by
            // 660. A non-numeric price throws NumberFormatException.
            @Override
            public void privaVioSuccess(String response) {
                // 礼物消息和动画由聊天室推回来显示
                currentCoin -= Long.parseLong(gift.getPrice()) * num;
                showGiftChoice();
                giftPanel.setVisibility(View.GONE);
            }
        });
    }

    // 飞屏、广播和点歌的界面在主线程发出，礼物面板下次打开时显示剩下的余额
    @Subscribe
    public void onFlyWordSent(FlyWordSuccessEvent event) {
        // Prices are strings from RoomInfo, parsed on each event, and the deduction changes only
        // the local balance.
        currentCoin -= Long.parseLong(room.getFlywordprice());
    }

    @Subscribe
    public void onBroadcastSent(BroadCastSuccessEvent event) {
        currentCoin -= Long.parseLong(room.getBroadcastprice());
    }

    @Subscribe
    public void onBalance(UpdateBalanceEvent event) {
        // This replaces the local figure with the server's value instead of adjusting it.
        currentCoin = Long.parseLong(event.getCurrentCoin());
    }

    // ---- 房间事件：多数来自聊天室的连接线程，经 handler 转到主线程显示 ----

    @Subscribe
    public void onGiftAnim(GiftAnimMsg event) {
        // These subscribers all forward their event unchanged, and showEvent picks the display by
        // instanceof. A new event type therefore needs both a subscriber here and a branch there.
        toMain(event);
    }

    @Subscribe
    public void onOnlineNum(UpdateOnlineNumEvent event) {
        toMain(event);
    }

    @Subscribe
    public void onLiveState(LiveStopAndStartEvent event) {
        toMain(event);
    }

    @Subscribe
    public void onFlyWord(FlyWordReceiveEvent event) {
        toMain(event);
    }

    @Subscribe
    public void onAnchorLv(AnchorLvEvent event) {
        toMain(event);
    }

    @Subscribe
    public void onAnchorLvUp(AnchorLvUpEvent event) {
        toMain(event);
    }

    @Subscribe
    public void onUserRichUp(UserRichUpEvent event) {
        toMain(event);
    }

    @Subscribe
    public void onKickOut(KickOutEvent event) {
        toMain(event);
    }

    @Subscribe
    public void onPrivateMsg(ReceivedPrivateMsgEvent event) {
        // 自己发出的私聊不算未读
        if (!event.isAdd() || !isSelfPrivateMsg) {
            // Clearing events (isAdd false) always pass. Adding events pass unless onSend's own
            // post is in progress, so an incoming message arriving with the flag false marks the
            // tab.
            toMain(event);
        }
    }

    private void toMain(Object event) {
        // obtainMessage takes a pooled Message; the event rides in obj and is read back in
        // handleMsg.
        handler.obtainMessage(ROOM_EVENT, event).sendToTarget();
    }

    private void showEvent(Object e) {
        if (e instanceof GiftAnimMsg) {
            // 礼物动画的最简形式：礼物图标和动画名，显示一会儿
            GiftAnimMsg anim = (GiftAnimMsg) e;
            // A null icon path clears the image instead of building a URL from the upload host.
            giftAnimIcon.setImageURI(anim.getIconUrl() == null ? null : Uri.parse(getString(R.string.upload_host) + anim.getIconUrl()));
            giftAnimName.setText(anim.getAnimType());
            giftAnimBox.setVisibility(View.VISIBLE);
            // Removing the pending hide first restarts the 3 second timer, so a newer gift is not
            // cut short by an older gift's timer.
            handler.removeMessages(HIDE_GIFT_ANIM);
            handler.sendEmptyMessageDelayed(HIDE_GIFT_ANIM, 3000);
        } else if (e instanceof UpdateOnlineNumEvent) {
            onlineNum.setText("在线 " + ((UpdateOnlineNumEvent) e).getCurrentNum());
        } else if (e instanceof LiveStopAndStartEvent) {
            // Code 18 shows 直播中; every other code shows 已停播.
            liveState.setText(((LiveStopAndStartEvent) e).getCode() == 18 ? "直播中" : "已停播");
        } else if (e instanceof FlyWordReceiveEvent) {
            showNotice(((FlyWordReceiveEvent) e).getMsg().getMsg());
        } else if (e instanceof AnchorLvEvent) {
            anchorLv.setText("主播等级 " + ((AnchorLvEvent) e).getLv().getAnchorlvl());
        } else if (e instanceof AnchorLvUpEvent) {
            AnchorLvUpEvent up = (AnchorLvUpEvent) e;
            anchorLv.setText("主播等级 " + up.getLvl());
            showNotice("恭喜主播" + up.getNick() + "升到" + up.getLvl() + "级");
        } else if (e instanceof UserRichUpEvent) {
            UserRichUpEvent up = (UserRichUpEvent) e;
            showNotice("恭喜" + up.getNick() + "财富等级升到" + up.getLvl() + "级");
        } else if (e instanceof KickOutEvent) {
            MsgTUser to = ((KickOutEvent) e).getToUser();
            // Only a kick whose target id equals the room's ownerid closes this screen; other
            // kicks are ignored here.
            if (to != null && room.getOwnerid().equals(to.getId())) {
                alert("你已被踢出房间");
                finish();
            }
        } else if (e instanceof ReceivedPrivateMsgEvent) {
            // 私聊页签的未读标记：不在私聊页时收到私聊加上，聊天页显示时（isAdd 为 false）清除
            TextView tab = (TextView) tabStrip.getChildAt(1);
            // isAdd false clears the mark even on the private tab. Adding marks only when another
            // tab is current, so messages arriving while the private tab is open leave no mark.
            if (!((ReceivedPrivateMsgEvent) e).isAdd()) {
                tab.setText(modelTitles[1]);
            } else if (mViewPager.getCurrentItem() != 1) {
                tab.setText(modelTitles[1] + " ●");
            }
        }
    }

    private void showNotice(CharSequence text) {
        notice.setText(text);
        notice.setVisibility(View.VISIBLE);
        // This uses the same restart pattern as the gift banner with 5 seconds, so the latest
        // notice stays its full time.
        handler.removeMessages(HIDE_NOTICE);
        handler.sendEmptyMessageDelayed(HIDE_NOTICE, 5000);
    }

    @Override
    protected void onDestroy() {
        // The check covers the early finish in onCreate, where register was never called.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Dropping queued hides and room events keeps them from touching views after destroy.
        // cancelRequest then drops this screen's pending HTTP calls by TAG.
        handler.removeCallbacksAndMessages(null);
        CommonUtil.cancelRequest(TAG);
        super.onDestroy();
    }
}
