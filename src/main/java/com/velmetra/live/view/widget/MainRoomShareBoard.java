/*
 * Shows a full-screen share panel over an activity and sends a fixed title, description, link and
 * logo to QQ, WeChat, WeChat Moments or Sina Weibo through the UMeng ShareAction API. Each
 * platform button disables itself, posts a delayed RESET_BTN message to the inner handler, and
 * calls share; three seconds later reset re-enables all four buttons together. share reads
 * shareContent, so the content must be supplied through the three-argument constructor or
 * setShareContent before any share button is tapped.
 */
package com.velmetra.live.view.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.velmetra.live.R;
import com.velmetra.live.entity.MainRoomShareContent;
import com.velmetra.live.ui.BaseAct;
import com.velmetra.live.util.CommonUtil;

/**
 * 主房间分享面板
 */
public class MainRoomShareBoard extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "ShareBottomPopWin";
    // 重置按钮状态
    public static final int RESET_BTN = 273;
    private BaseAct act;
    private UMShareAPI umApi;
    // 需要分享的内容
    private MainRoomShareContent shareContent;
    /**
     * Media type codes for share; only MEDIA_IMAGE attaches anything, so MEDIA_MUSIC or
     * MEDIA_VIDEO would share text and link with no media.
     */
    public static final int MEDIA_IMAGE = 1;
    public static final int MEDIA_MUSIC = 2;
    public static final int MEDIA_VIDEO = 3;
    private View rootView;
    // QQ分享按钮
    private Button shareQQBtn;
    private Button shareWXBtn;
    private Button shareWXcircleBtn;
    private Button shareSinaBtn;

    /**
     * Builds the panel without content; shareContent stays null until setShareContent is called.
     */
    public MainRoomShareBoard(BaseAct act, UMShareAPI umApi) {
        super(act);
        this.act = act;
        this.umApi = umApi;
        rootView = LayoutInflater.from(act).inflate(R.layout.main_room_share_board, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The semi-transparent colour covers the whole screen because width and height are
        // MATCH_PARENT.
        setBackgroundDrawable(new ColorDrawable(act.getResources().getColor(R.color.pop_win_bg_65)));
        // Focusable lets the popup receive touches and the back key while shown.
        setFocusable(true);
        setTouchable(true);

        // 控件初始化
        shareQQBtn = (Button) rootView.findViewById(R.id.share_board_qq);
        shareQQBtn.setOnClickListener(this);
        shareWXBtn = (Button) rootView.findViewById(R.id.share_board_wx);
        shareWXBtn.setOnClickListener(this);
        shareWXcircleBtn = (Button) rootView.findViewById(R.id.share_board_weixin_circle);
        shareWXcircleBtn.setOnClickListener(this);

        shareSinaBtn = (Button) rootView.findViewById(R.id.share_board_sina);
        shareSinaBtn.setOnClickListener(this);

        // Tapping the dimmed background or the cancel button only dismisses; no share is
        // attempted.
        rootView.findViewById(R.id.share_board_bg).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_share_btn).setOnClickListener(this);
    }

    /**
     * Convenience constructor that runs the base constructor first, then stores the content.
     */
    public MainRoomShareBoard(BaseAct act, UMShareAPI umApi, MainRoomShareContent shareContent) {
        this(act, umApi);
        this.shareContent = shareContent;
    }

    public MainRoomShareContent getShareContent() {
        return shareContent;
    }

    public void setShareContent(MainRoomShareContent shareContent) {
        this.shareContent = shareContent;
    }

    @Override
    public void onClick(View v) {
        // Each share case posts its own delayed message, but reset enables every button, so the
        // first message to fire re-enables all; for example QQ tapped at 0 s and WeChat at 1 s are
        // both enabled again at 3 s.
        switch (v.getId()) {
            case R.id.share_board_bg:
            case R.id.cancel_share_btn:
                dismiss();
                break;

            case R.id.share_board_qq: // 分享到QQ
                shareQQBtn.setEnabled(false);// 设置不可再次点击分享
                handler.sendEmptyMessageDelayed(RESET_BTN, 3000); // 延迟3秒发送重置按钮状态信息
                share(SHARE_MEDIA.QQ, MEDIA_IMAGE);
                break;

            case R.id.share_board_wx:    // 分享到微信
                shareWXBtn.setEnabled(false);// 设置不可再次点击分享
                handler.sendEmptyMessageDelayed(RESET_BTN, 3000); // 延迟3秒发送重置按钮状态信息
                share(SHARE_MEDIA.WEIXIN, MEDIA_IMAGE);
                break;

            case R.id.share_board_weixin_circle:    // 分享到微信朋友圈
                shareWXcircleBtn.setEnabled(false);// 设置不可再次点击分享
                handler.sendEmptyMessageDelayed(RESET_BTN, 3000); // 延迟3秒发送重置按钮状态信息
                share(SHARE_MEDIA.WEIXIN_CIRCLE, MEDIA_IMAGE);
                break;

            case R.id.share_board_sina: // 分享到新浪
                CommonUtil.log(TAG, "新浪分享...");
                shareSinaBtn.setEnabled(false);// 设置不可再次点击分享
                handler.sendEmptyMessageDelayed(RESET_BTN, 3000); // 延迟3秒发送重置按钮状态信息
                share(SHARE_MEDIA.SINA, MEDIA_IMAGE);
                break;
        }

    }

    /**
     * 分享
     *
     * @param platform 要分享的社交平台
     */
    public void share(SHARE_MEDIA platform, int mediaType) {
        // Title, text and link come from shareContent; the platform branches below may overwrite
        // the title.
        ShareAction shareAction = new ShareAction(act).withTitle(shareContent.getTitle())
                .withText(shareContent.getDescription()).withTargetUrl(shareContent.getTargetUrl());
        // Only the image case adds media, built from the content's logo as a thumbnail.
        switch (mediaType) {
            case MEDIA_IMAGE:
                // 只添加图片缩略图逻辑
                UMImage image = new UMImage(act, shareContent.getLogo());
                shareAction.withMedia(image);
                break;
        }

        // The callback only logs the result; buttons are not re-enabled here but by the delayed
        // handler message.
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                CommonUtil.log(TAG, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                CommonUtil.log(TAG, "分享失败" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                CommonUtil.log(TAG, "取消分享");
            }
        });

        // 针对不同平台的不同内容分享做特殊处理
        if (platform == SHARE_MEDIA.QQ) {
            // QQ and both WeChat targets are checked for an installed client; if it is missing the
            // method logs and returns without sharing, and the button still comes back after three
            // seconds.
            if (!umApi.isInstall(act, platform)) {
                CommonUtil.log(TAG, "未安装QQ应用");
                return;
            }
            shareAction.setPlatform(SHARE_MEDIA.QQ);
            shareAction.withTitle(shareContent.getTitle());
        } else if (platform == SHARE_MEDIA.SINA) {
            // Sina has no install check, so the share goes ahead either way.
            shareAction.setPlatform(SHARE_MEDIA.SINA);
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            if (!umApi.isInstall(act, platform)) {
                CommonUtil.log(TAG, "未安装微信应用");
                return;
            }
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
            shareAction.withTitle(shareContent.getTitle());
        }else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (!umApi.isInstall(act, platform)) {
                CommonUtil.log(TAG, "未安装微信应用");
                return;
            }
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            // Moments puts the description in the title slot, since that slot is what the share
            // shows there.
            shareAction.withTitle(shareContent.getDescription());
        }
        // For a platform not matched above, setPlatform is never called before share.
        shareAction.share();
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the board; the message handling runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_BTN:
                    reset();
                    break;
            }
        }

    };

    /**
     * Re-enables all four platform buttons at once, whichever one was pressed.
     */
    public void reset() {
        shareQQBtn.setEnabled(true);
        shareWXBtn.setEnabled(true);
        shareWXcircleBtn.setEnabled(true);
        shareSinaBtn.setEnabled(true);
    }
}
