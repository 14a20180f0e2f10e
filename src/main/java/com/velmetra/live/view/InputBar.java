/*
 * A chat input bar that combines a text field, send and gift buttons, a private-chat checkbox, and
 * a switch between the soft keyboard and an emotion pager panel. checkKeyBoardState compares the
 * bottom of the root view's hit rect with the bottom of the visible window frame to decide whether
 * the keyboard is open. It then updates the switch icon and recomputes inputBarY. The switch
 * button hides one board and shows the other. Send, gift and checkbox events are forwarded to the
 * registered InputBarWithBoardListener. The navigation bar height used as the keyboard threshold
 * is only read during the first onMeasure, so keyboard checks depend on a measure pass having run.
 */
package com.velmetra.live.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.privavio.view.widget.CirclePageIndicator;
import com.velmetra.live.R;
import com.velmetra.live.emotion.Emotions;
import com.velmetra.live.emotion.view.EmotionEditText;
import com.velmetra.live.emotion.view.EmotionPager;
import com.velmetra.live.util.CommonUtil;

public class InputBar extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = "InputLayout";

    private View rootView;
    private RelativeLayout container;      //表情的控件
    private ImageButton KESwitchBtn;            //发表情和发键盘的切换按钮
    private Button sendBtn;                //发送按钮
    private CheckBox privateChatSwitchBtn;      //开关私聊的按钮
    private ImageButton giftWinBtn;             //打开礼物窗口的按钮
    public EmotionEditText mInput;             //文本框

    private EmotionPager emotionView;  // 表情组件
    private CirclePageIndicator indicator; // 页索引

    /**
     * Placeholder screen height; init replaces it with the second value of the resolution pair.
     */
    public int sh = 480;             //屏幕高度
    /**
     * Pixel height of the bar; init overwrites it with 60dp converted to pixels.
     */
    public float barHeight = 40;     //底部控制条的高度
    public float emotionContainerHeight = 0;      //表情控件的具体高度

    /**
     * Pixels of the root view hidden below the visible frame, refreshed by each checkKeyBoardState
     * call and reused by the switch button.
     */
    private int coverHeight = 0;   //键盘或表情挡住的高度
    /**
     * -1 marks "not read yet"; until onMeasure fills it, any non-negative coverHeight counts as
     * keyboard open.
     */
    private int mNavigationBarHeight = -1;              //导航栏的高度

    public boolean isOpenKeyBoard = false;    //键盘是否打开
    public boolean isOpenEmotionBoard = false;     //表情是否打开
    public boolean isPrivateChat = false;          //当前是否私聊模式

    public String receiveMsgUid;        //当前接收私聊消息的用户id
    public String receiveMsgNick;        //当前接收私聊消息的用户昵称
    public int inputBarY;
    private InputBarWithBoardListener listener;

    public InputBar(Context context)
    {
        super(context);
        init();
    }

    public InputBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public InputBar(Context context, AttributeSet attrs,  int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InputBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read only once: getNavigationBarHeight returns 0 or more, so the -1 sentinel never comes
        // back.
        if (mNavigationBarHeight == -1)
        {
            // 取NavigationBar的高度
            mNavigationBarHeight = getNavigationBarHeight(getContext());
        }
    }

    private void init()
    {
        Context context  = getContext();
        barHeight = CommonUtil.dip2px(context, 60);
        sh = CommonUtil.getResolution(context).second;
        // Attaching to this view makes the returned layout this view itself, so
        // layout.findViewById and findViewById search the same tree.
        View layout = LayoutInflater.from(context).inflate(R.layout.input_bar, this, true);
        //发私聊的按钮
        privateChatSwitchBtn = (CheckBox) findViewById(R.id.private_chat_switch_btn);
        privateChatSwitchBtn.setOnCheckedChangeListener(this);

        //各个按钮
        giftWinBtn = (ImageButton) layout.findViewById(R.id.open_gift_window_btn);
        KESwitchBtn = (ImageButton) layout.findViewById(R.id.key_emotion_switch_btn);
        sendBtn = (Button) layout.findViewById(R.id.send_btn);

        giftWinBtn.setOnClickListener(this);
        KESwitchBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        mInput = (EmotionEditText) layout.findViewById(R.id.input_editText);

        container = (RelativeLayout) layout.findViewById(R.id.emotion_pager_container);
        emotionView = (EmotionPager) layout.findViewById(R.id.emotion_pager);
        // The pager gets its data before the indicator is attached to it.
        emotionView.bindData(Emotions.DATA);
        indicator = (CirclePageIndicator) layout.findViewById(R.id.indicator);
        indicator.setViewPager(emotionView);

        //根布局，用于判断键盘状态
        if(context instanceof Activity)
        {
            rootView = ((Activity) context).getWindow().getDecorView();
        }
        else
        {
            rootView = this;
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
            }
        });
    }

    /**
     * 根据根布局被遮挡的高度判断键盘是否打开，
     * 并据此更新切换按钮的图标以及表情控件的显示状态
     */
    public void checkKeyBoardState()
    {
        Rect r = new Rect();

        /*
         *decorView是window中的最顶层view，
         * 我们可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
         */
        rootView.getWindowVisibleDisplayFrame(r);

        Rect hitRect = new Rect();
        rootView.getHitRect(hitRect);
        // For example, a hit-rect bottom of 1920 and a visible bottom of 1200 give 720, which
        // exceeds a 96px navigation bar, so the keyboard counts as open; with no keyboard the gap
        // is at most the navigation bar height.
        coverHeight = hitRect.bottom - r.bottom;
        if (coverHeight > mNavigationBarHeight)
        {
            //键盘打开状态
            container.setVisibility(View.GONE);
            emotionContainerHeight = 0;
            KESwitchBtn.setImageResource(R.mipmap.emotion_icon);
            isOpenEmotionBoard = false;
            isOpenKeyBoard = true;
        }
        else
        {
            //键盘关闭状态
            isOpenKeyBoard = false;
            // With the keyboard closed, a visible panel shows the keyboard icon so the next tap
            // switches back to typing.
            if (container.getVisibility() == View.VISIBLE)
            {
                KESwitchBtn.setImageResource(R.mipmap.keyboard_icon);
            }
            else
            {
                KESwitchBtn.setImageResource(R.mipmap.emotion_icon);
            }
        }
        // For example, sh 1920, barHeight 180, emotionContainerHeight 0 and coverHeight 720 give a
        // y of 1020.
        inputBarY = (int) (sh - barHeight - emotionContainerHeight - coverHeight);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.open_gift_window_btn)
        {
            if(listener != null)
            {
                listener.onOpenGiftWin(null, null);
            }
        }
        else if (id == R.id.key_emotion_switch_btn)
        {
            // This reduces to "emotion board not open". The flag is set only inside the delayed
            // runnable, so the check below still sees the pre-click state and does not undo this
            // branch in the same click.
            if (isOpenKeyBoard || ((!isOpenEmotionBoard) && (!isOpenKeyBoard)))
            {
                emotionContainerHeight = CommonUtil.dip2px(getContext(), 200);
                hideSoftInput();
                // coverHeight is still the value from the last keyboard check, taken before the
                // keyboard was hidden.
                inputBarY = (int) (sh - barHeight - emotionContainerHeight - coverHeight);

                //确保收起软键盘后再显示表情
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isOpenEmotionBoard = true;
                        container.setVisibility(View.VISIBLE);
                    }
                }, 100L);
            }

            // Only true when the panel was already open, meaning the branch above was skipped.
            if (isOpenEmotionBoard)
            {
                //关闭表情，开始键盘
                isOpenEmotionBoard = false;
                container.setVisibility(GONE);
                emotionContainerHeight = 0;
                showSoftInput();
            }
        }
        else if (id == R.id.send_btn)
        {
            //send message
            if(listener != null && !TextUtils.isEmpty(mInput.getText()))
            {
                listener.onSend(mInput.getText().toString());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Runs on user taps and also from setChecked in updatePrivate; CompoundButton only calls
        // it when the checked state actually changes.
        isPrivateChat = isChecked;
        if(listener != null)
        {
            listener.onPrivateStateChange(isChecked);
        }

        // The hint names receiveMsgNick, set through updatePrivate; with no recipient yet it keeps
        // its text.
        if(isPrivateChat)
        {
            if(receiveMsgNick != null)
            {
                mInput.setHint("对" + receiveMsgNick + "说");
            }
            privateChatSwitchBtn.setTextColor(getContext().getResources().getColor(R.color.orange_FC563C));
        }
        else
        {
            mInput.setHint("和大家聊聊吧");
            privateChatSwitchBtn.setTextColor(getContext().getResources().getColor(R.color.second_text_AEAEAE));
        }
    }

    public void updatePrivate(boolean isPrivateChat, String uid, String nick)
    {
        // The fields are assigned before setChecked so that the triggered onCheckedChanged builds
        // the hint from the new nick.
        this.isPrivateChat = isPrivateChat;
        this.receiveMsgUid = uid;
        this.receiveMsgNick = nick;

        privateChatSwitchBtn.setChecked(isPrivateChat);
    }

    public void clearInput()
    {
        if(mInput != null)
        {
            mInput.setText("");
        }
    }

    public void reset()
    {
        CommonUtil.log(TAG, "重置键盘....");
        hideSoftInput();
    }

    protected void hideSoftInput()
    {
        if (mInput != null)
        {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏键盘
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSoftInput()
    {
        if (mInput != null)
        {
            mInput.requestFocus();
            final InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE); //显示键盘
            inputManager.showSoftInput(mInput, 0);
        }
    }

    /**
     * 获取NavigationBar（底部虚拟按键）高度
     */
    private static int getNavigationBarHeight(Context context)
    {
        // Returns 0 when the system dimension is missing or reading it throws.
        int result = 0;
        try
        {
            Resources rs = context.getResources();
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0)
            {
                result = rs.getDimensionPixelSize(id);
            }
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public void setInputBarWithBoardListener(InputBarWithBoardListener listener)
    {
        this.listener = listener;
    }

    /**
     * Callbacks from the bar; onOpenGiftWin is always called here with two nulls.
     */
    public interface InputBarWithBoardListener
    {
        void onSend(String msg);

        void onOpenGiftWin(String receiverUid, String receiverNick);

        void onPrivateStateChange(boolean isPrivate);
    }
}
