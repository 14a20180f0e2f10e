/*
 * Shows a full-screen popup with a room user's avatar, nickname, anchor and wealth level progress,
 * and a row of action buttons built from the server's permission list. The caller sets rid, live
 * name and uid with updateBaseInfo and a callback with setCallBack, then calls showAtLocation,
 * which sends the getRoomUserInfo request, clears the previous user's data and shows the window.
 * When the response arrives, initViewWithResult fills the header and level bars and initBottomMenu
 * rebuilds the menu list shared with the RecyclerView adapter. Menu taps come back to onClick,
 * which forwards them to the callback with the loaded uid and closes the popup; dismiss also
 * cancels the pending request.
 */
package com.velmetra.live.view.widget;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.api.OnRequestErrCallBack;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.privavio.view.FrescoImageView;
import com.velmetra.live.R;
import com.velmetra.live.adapter.PopWinBottomBarRecycleViewAdapter;
import com.velmetra.live.config.PrivaVioConfig;
import com.velmetra.live.entity.PopWinBottomMenuItem;
import com.velmetra.live.entity.RoomUserInfo;
import com.velmetra.live.entity.model.PopWinRoomUserModel;
import com.velmetra.live.ui.BaseAct;
import com.velmetra.live.ui.UserHomeAct;
import com.velmetra.live.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 底部功能列表弹窗
 */
public class RoomBottomPopWin extends PopupWindow implements View.OnClickListener, View.OnTouchListener, OnRequestErrCallBack {
    public static final String TAG = "RoomBottomPopWin";
    // 弹窗顶层视图
    private RelativeLayout rootView;
    // 关闭按钮
    private ImageButton closeBtn;
    // 昵称的容器
    private LinearLayout nickContainer;
    // 昵称
    private TextView nick;
    // 底部Bar列表
    private RecyclerView bottomBar;
    // 头像框
    private FrescoImageView header;
    private LinearLayoutManager layoutManager;
    private PopWinBottomBarRecycleViewAdapter mAdapter;
    // 菜单数据
    private List<PopWinBottomMenuItem> menus;
    // 包含上下文的弱引用
    private WeakReference<BaseAct> contextRef;

    // 操作的回调
    private PopWinBottomBarOperaCallBack callBack;
    // 用户id
    private String uid;
    private String liveName;
    private String rid;
    /**
     * Nickname from the response, passed to the gift callback; the chat callbacks read the
     * TextView instead.
     */
    private String mNick;

    private RelativeLayout starLvBox;
    // 当前主播等级
    private ImageView currentStarLvIcon;
    // 下一个主播等级
    private ImageView nextStarLvIcon;
    // 主播等级进度
    private float starLvPro = 0.0f;
    // 当前星级
    private int currentStarLv = 0;
    // 下一个星级
    private int nextStarLv = 1;
    // 主播等级进度百分比
    private TextView currentStarProTv;
    // 主播等级进度条
    private ProgressBar starLvProBar;

    private RelativeLayout richLvBox;
    /**
     * Layout params of the wealth box, kept so its top margin can be changed when the anchor box
     * is shown or hidden.
     */
    private RelativeLayout.LayoutParams mParam;
    // 当前财富等级
    private ImageView currentRichLvIcon;
    // 下一个财富等级
    private ImageView nextRichLvIcon;
    // 财富等级进度
    private float richLvPro = 0.0f;
    // 当前财富等级
    private int currentRichLv = 0;
    // 下一个等级
    private int nextRichLv = 1;
    // 财富等级进度百分比
    private TextView currentRichProTv;
    // 财富等级进度条
    private ProgressBar richLvProBar;


    /**
     * Pixel margins converted once from 20dp and 5dp, used as the wealth box's top margin for
     * non-anchors and anchors.
     */
    private int marginTop20;
    private int marginTop5;

    /**
     * The activity is held only through a weak reference, and every later use checks or
     * dereferences contextRef.get().
     */
    public RoomBottomPopWin(BaseAct act) {
        super(act);
        contextRef = new WeakReference<>(act);
        menus = new ArrayList<>();
        rootView = (RelativeLayout) LayoutInflater.from(act).inflate(R.layout.main_room_bottom_pop_win, null);
        // The touch listener on the root lets a press outside the content close the popup.
        rootView.setOnTouchListener(this);// 为触摸事件绑定监听器
        initView(act);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(act.getResources().getColor(R.color.pop_win_bg_65)));
    }

    /**
     * 初始化控件
     */
    private void initView(BaseAct act) {
        header = (FrescoImageView) rootView.findViewById(R.id.header_view);
        nickContainer = (LinearLayout) rootView.findViewById(R.id.nick_container);
        // 绑定监听
        nickContainer.setOnClickListener(this);
        nick = (TextView) rootView.findViewById(R.id.nick);

        closeBtn = (ImageButton) rootView.findViewById(R.id.close_pop_btn);
        closeBtn.setOnClickListener(this);

        starLvBox = (RelativeLayout) rootView.findViewById(R.id.star_lv_container);
        currentStarLvIcon = (ImageView) rootView.findViewById(R.id.current_start_lv_icon);
        nextStarLvIcon = (ImageView) rootView.findViewById(R.id.next_start_lv_icon);
        currentStarProTv = (TextView) rootView.findViewById(R.id.progress_bar_value);
        starLvProBar = (ProgressBar) rootView.findViewById(R.id.star_lv_progress_bar);

        richLvBox = (RelativeLayout) rootView.findViewById(R.id.rich_lv_container);
        mParam = (RelativeLayout.LayoutParams) richLvBox.getLayoutParams();
        currentRichLvIcon = (ImageView) rootView.findViewById(R.id.current_rich_lv_icon);
        nextRichLvIcon = (ImageView) rootView.findViewById(R.id.next_rich_lv_icon);
        currentRichProTv = (TextView) rootView.findViewById(R.id.rich_progress_bar_value);
        richLvProBar = (ProgressBar) rootView.findViewById(R.id.rich_lv_progress_bar);


        bottomBar = (RecyclerView) rootView.findViewById(R.id.pop_win_bottom_bar);
        layoutManager = new LinearLayoutManager(act);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //设置RecyclerView 布局
        bottomBar.setLayoutManager(layoutManager);
        //设置Adapter
        mAdapter = new PopWinBottomBarRecycleViewAdapter(act, menus, this);
        // The adapter shares the menus list and uses this popup as the click listener, so menu ids
        // reach onClick.
        bottomBar.setAdapter(mAdapter);

        // Converted once here and reused on every response.
        marginTop20 = CommonUtil.dip2px(act, 20);
        marginTop5 = CommonUtil.dip2px(act, 5);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dismisses on ACTION_DOWN only when the touched view has the id base_view.
        if (v.getId() == R.id.base_view) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
        }
        // Returning false leaves the event to continue to other handlers.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Every case ends in the dismiss call after the switch, so any handled tap also closes the
        // popup; callBack must be set before the menu is used.
        switch (v.getId()) {
            case R.id.function_send_pub: // 公聊
                // The last argument selects public chat (1) or private chat (2); the name comes
                // from the nickname TextView.
                callBack.sayToSomeBody(uid, nick.getText().toString(), 1);
                break;
            case R.id.function_send_private_msg: // 私聊
                callBack.sayToSomeBody(uid, nick.getText().toString(), 2);
                break;
            case R.id.function_send_gift: // 送礼
                // Unlike the chat cases, gift receives the stored mNick.
                callBack.gift(uid, mNick);
                break;
            case R.id.function_add_follow:
                callBack.favorite(uid, true);// 关注TA
                break;
            case R.id.function_cancel_follow:
                callBack.favorite(uid, false);// 取消关注TA
                break;
            case R.id.function_add_admin:
                callBack.setAdmin(uid, true);// 任命管理
                break;
            case R.id.function_cancel_admin:
                callBack.setAdmin(uid, false);// 取消管理
                break;
            case R.id.function_add_mute:
                callBack.setMute(uid, true);// 禁言
                break;
            case R.id.function_cancel_mute:
                callBack.setMute(uid, false);// 解除禁言
                break;
            case R.id.function_add_kick:
                callBack.kick(uid, true);// 踢人
                break;
            case R.id.function_cancel_kick:
                callBack.kick(uid, false);// 解除踢人
                break;
            case R.id.function_report:
                callBack.report(uid);// 举报TA
                break;
            case R.id.nick_container:
                // uid is null from resetWindow until the response arrives, so tapping the name
                // while loading opens no profile page.
                if (contextRef != null && contextRef.get() != null && uid != null) {
                Intent intent = new Intent(contextRef.get(), UserHomeAct.class);
                intent.putExtra("extra_model_name", "个人档案");
                intent.putExtra("extra_user_id", uid);
                contextRef.get().startActivity(intent);
                }
                dismiss();
                break;
        }
        // Reached for every click, including ids not listed above.
        dismiss();
    }

    @Override
    public void dismiss() {
        // Cancels requests issued under TAG before closing, including dismissals made from the
        // error callbacks.
        CommonUtil.cancelRequest(TAG);
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // request must run before resetWindow because it reads uid into the parameters, and
        // resetWindow then sets uid to null.
        request();
        resetWindow();
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 发送请求
     */
    private void request() {
        // Sends nothing if the activity has been collected, leaving the popup in its reset loading
        // state.
        if (contextRef != null && contextRef.get() != null) {
            RequestParam param = RequestParam.builder(contextRef.get());
            // 指定用户id
            param.put("livename", liveName);
            param.put("rid", rid);
            param.put("uid", uid);
            // The response handler receives this popup as its OnRequestErrCallBack, so login and
            // cost errors come to loginErr and costErr.
            CommonUtil.request(contextRef.get(), "/app/1/getRoomUserInfo", param, TAG, new PrivaVioResponseHandler<PopWinRoomUserModel>(this, PopWinRoomUserModel.class) {
                @Override
                public void privaVioErr(int errCode, String msg) {
                    // Shows the server message on the activity and closes the popup.
                    contextRef.get().alert(msg);
                    dismiss();
                }

                @Override
                public void privaVioSuccess(String response) {
                    PrivaVioUtil.log(TAG, "获取用户结果：" + response);
                    // model is parsed as PopWinRoomUserModel by the handler, and its data field
                    // drives the whole view update.
                    initViewWithResult(model.getD());
                }
            });
        }
    }

    @Override
    public void loginErr(int errCode, String msg) {
        // Closes first, then passes the login error to the activity to handle.
        dismiss();
        contextRef.get().loginErr(errCode, msg);
    }

    @Override
    public void costErr(int errCode, String msg) {

    }

    /**
     * 重置弹窗
     */
    private void resetWindow() {
        // Clears all per-user state so the previous user's name, levels and menu never show while
        // the new data loads.
        uid = null;
        header.setImageURI(null);
        nick.setText("正在加载...");
        currentStarLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[0]);
        nextStarLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[1]);
        currentStarProTv.setText("0%");
        starLvProBar.setProgress(0);
        currentRichLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[0]);
        nextRichLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[1]);
        currentRichProTv.setText("0%");
        richLvProBar.setProgress(0);
        // The adapter holds this same list, so clearing it and notifying empties the button row.
        menus.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化界面
     */
    private void initViewWithResult(RoomUserInfo user) {
        // uid is replaced with the id returned by the server; later callbacks use this value.
        uid = user.getId();
        mNick = user.getNick();
        // The avatar URL is the upload_host string resource followed by the avatar path from the
        // response.
        header.setImageURI(Uri.parse(header.getContext().getString(R.string.upload_host) + user.getAvatar()));
        nick.setText(user.getNick());

        // 是否是主播
        boolean isAnchor;
        // A user counts as an anchor only if livename parses to a positive integer; null,
        // non-numeric or "0" mean not an anchor.
        try {
            if (Integer.parseInt(user.getLivename()) > 0) {
                isAnchor = true;
            } else {
                isAnchor = false;
            }
        } catch (NumberFormatException e) {
            isAnchor = false;
        }

        // An anchor shows the star box and pulls the wealth box up to 5dp; otherwise the star box
        // is hidden and the wealth box sits 20dp down.
        if (isAnchor) { // 主播
            mParam.topMargin = marginTop5;
            richLvBox.setLayoutParams(mParam);
            if (starLvBox.getVisibility() == View.GONE) {
                starLvBox.setVisibility(View.VISIBLE);
            }
            // 主播等级
            try {
                // An unparseable anchor level falls back to level 0.
                currentStarLv = Integer.parseInt(user.getAnchorlvl());
            } catch (NumberFormatException e) {
                currentStarLv = 0;
            }
            // Star icons exist for levels 0 to 40; for example level 12 shows icons 12 and 13, and
            // level 40 shows 40 for both current and next.
            if (currentStarLv < 41) {
                currentStarLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[currentStarLv]);
            } else {
                currentStarLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[40]);
            }
            // Next level is always current plus one, clamped to 40 for the icon only.
            nextStarLv = currentStarLv + 1;
            if (nextStarLv < 41) {
                nextStarLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[nextStarLv]);
            } else {
                nextStarLvIcon.setImageResource(PrivaVioConfig.STAR_LV_ICONS[40]);
            }
            // Float.parseFloat throws NullPointerException on null, hence the multi-catch; either
            // failure gives 0 progress.
            try {
                starLvPro = Float.parseFloat(user.getAnchorratio());
            } catch (NumberFormatException | NullPointerException e) {
                starLvPro = 0.0f;
            }
            // The ratio is a fraction scaled to a whole percent and truncated; for example "0.375"
            // shows 37% and sets progress 37.
            int starPercent = (int) (starLvPro * 100);
            currentStarProTv.setText(starPercent + "%");
            starLvProBar.setProgress(starPercent);
        } else { // 非主播
            // Non-anchors keep only the wealth section, so the star box is hidden when currently
            // visible.
            mParam.topMargin = marginTop20;
            richLvBox.setLayoutParams(mParam);
            if (starLvBox.getVisibility() == View.VISIBLE) {
                starLvBox.setVisibility(View.GONE);
            }
        }

        // 财富等级
        try {
            // The wealth level is parsed for every user, anchor or not, and defaults to 0 if it
            // does not parse.
            currentRichLv = Integer.parseInt(user.getRichlvl());
        } catch (NumberFormatException e) {
            currentRichLv = 0;
        }

        // Wealth icons cover levels 0 to 34; level 34 or above shows icon 34, and the next icon is
        // clamped the same way.
        if (currentRichLv < 35) {
            currentRichLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[currentRichLv]);
        } else {
            currentRichLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[34]);
        }
        // For example wealth level 7 shows icons 7 and 8.
        nextRichLv = currentRichLv + 1;
        if (nextRichLv < 35) {
            nextRichLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[nextRichLv]);
        } else {
            nextRichLvIcon.setImageResource(PrivaVioConfig.RICH_LV_ICONS[34]);
        }
        // Same null and format handling as the star ratio.
        try {
            richLvPro = Float.parseFloat(user.getRichratio());
        } catch (NumberFormatException | NullPointerException e) {
            richLvPro = 0.0f;
        }
        // Truncates like the star percent; "0.999" shows 99%.
        int richPercent = (int) (richLvPro * 100);
        currentRichProTv.setText(richPercent + "%");
        richLvProBar.setProgress(richPercent);


        // Built last, so the menu appears only after the level views are filled.
        initBottomMenu(user.getPrivs());
    }

    /**
     * 显示底部Menu
     *
     * @param menuArr 菜单项目标识数组
     */
    private void initBottomMenu(String[] menuArr) {
        // The adapter keeps a reference to this list, so it is cleared in place rather than
        // replaced.
        if (menus != null) {
            menus.clear();
        }
        if (menuArr != null && menuArr.length > 0) {
            // Buttons keep the order of the server array; unknown keys are skipped and a repeated
            // key adds a repeated button.
            for (int i = 0; i < menuArr.length; i++) {
                // Each key maps to a view id that onClick switches on, a label and an icon.
                switch (menuArr[i]) {
                    case "sendPub": // 公聊
                        menus.add(new PopWinBottomMenuItem(R.id.function_send_pub, "对TA说", R.mipmap.function_send_pub_menu_icon));
                        break;
                    case "sendPri": // 私聊
                        menus.add(new PopWinBottomMenuItem(R.id.function_send_private_msg, "对TA私聊", R.mipmap.function_send_private_menu_icon));
                        break;
                    case "sendGift": // 送礼
                        menus.add(new PopWinBottomMenuItem(R.id.function_send_gift, "送礼", R.mipmap.function_send_gift_menu_icon));
                        break;
                    case "addFollow": // 关注
                        menus.add(new PopWinBottomMenuItem(R.id.function_add_follow, "关注", R.mipmap.function_add_follow_menu_icon));
                        break;
                    case "cancelFollow": // 取消关注
                        menus.add(new PopWinBottomMenuItem(R.id.function_cancel_follow, "取消关注", R.mipmap.function_cancel_follow_menu_icon));
                        break;
                    case "report": // 举报
                        menus.add(new PopWinBottomMenuItem(R.id.function_report, "举报TA", R.mipmap.function_report_menu_icon));
                        break;
                    case "addAdmin": //任命管理
                        menus.add(new PopWinBottomMenuItem(R.id.function_add_admin, "任命管理", R.mipmap.function_add_admin_menu_icon));
                        break;
                    case "cancelAdmin": // 取消管理
                        menus.add(new PopWinBottomMenuItem(R.id.function_cancel_admin, "取消管理", R.mipmap.function_cancel_admin_menu_icon));
                        break;
                    case "addMute": // 禁言
                        menus.add(new PopWinBottomMenuItem(R.id.function_add_mute, "禁言", R.mipmap.function_add_mute_menu_icon));
                        break;
                    case "cancelMute": // 解除禁言
                        menus.add(new PopWinBottomMenuItem(R.id.function_cancel_mute, "解除禁言", R.mipmap.function_cancel_mute_menu_icon));
                        break;
                    case "addKick": // 踢人
                        menus.add(new PopWinBottomMenuItem(R.id.function_add_kick, "踢人", R.mipmap.function_add_kick_menu_icon));
                        break;
                    case "cancelKick": // 解除踢人
                        menus.add(new PopWinBottomMenuItem(R.id.function_cancel_kick, "解除踢人", R.mipmap.function_cancel_kick_menu_icon));
                        break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Actions the host screen carries out for the selected user; every confirm flag is true to
     * apply the action and false to undo it.
     */
    public interface PopWinBottomBarOperaCallBack {
        void sayToSomeBody(String uid, String name, int popWinType);

        // 送礼
        void gift(String uid, String name);

        // 关注和取消关注confirm ：是否关注
        void favorite(String uid, boolean confirm);

        void kick(String uid, boolean confirm);

        void setMute(String uid, boolean confirm);

        void setAdmin(String uid, boolean confirm);

        void report(String uid);
    }

    /**
     * Must be set before the menu is shown, since onClick calls the callback directly.
     */
    public void setCallBack(PopWinBottomBarOperaCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Must be called before showAtLocation, since request sends these three values.
     */
    public void updateBaseInfo(String rid, String liveName, String uid) {
        this.rid = rid;
        this.liveName = liveName;
        this.uid = uid;
    }
}
