/*
 * Lets the user write a message with emoji, checks its counted length, confirms the price and
 * posts it to the sendFlyword endpoint, closing once it succeeds. onCreate reads rid, live name
 * and price from the intent, and init wires up the input, a remaining-count label with a limit of
 * 50, and an emoji pager. A global-layout listener records in isKeyboardVisible whether the soft
 * keyboard is open. A pre-draw listener on the input combines that flag with
 * mPendingShowEmotionBoard so keyboard and emoji panel replace each other instead of overlapping.
 * send checks the text, then opens a confirm dialog whose button calls submit.
 */
package com.velmetra.live.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.http.BaseResponseModel;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.privavio.util.PrivaVioUtil;
import com.privavio.view.widget.CirclePageIndicator;
import com.velmetra.live.R;
import com.velmetra.live.emotion.EmotionManager;
import com.velmetra.live.emotion.Emotions;
import com.velmetra.live.emotion.view.EmotionEditText;
import com.velmetra.live.emotion.view.EmotionPager;
import com.velmetra.live.eventbus.FlyWordSuccessEvent;
import com.velmetra.live.util.CommonUtil;

import de.greenrobot.event.EventBus;

/**
 * 发送飞屏
 */
public class EditAndSendFlyWord extends BaseAct 
        implements View.OnClickListener, View.OnTouchListener, TextWatcher {

    public static final String EXTRA_ANCHOR_ID      = "extra_anchor_id";
    public static final String EXTRA_LIVE_NAME      = "extra_live_name";
    public static final String EXTRA_FLY_WORD_PRICE = "extra_fly_word_price";
    public static final String TAG = "EditAndSendFlyWord";
    private TextView modelName;
    private EmotionEditText mInput;
    private ImageButton KESwitchBtn;
    private RelativeLayout emotionContainer;
    private Button          sendBtn;
    private RelativeLayout  content;
    private TextView        lengthMsg;
    private EmotionPager    emotionView;
    private CirclePageIndicator indicator;
    private String rid;
    private String price;
    private String liveName;
    /**
     * Filter put back whenever the counted limit is not reached; it bounds the raw text at 200
     * characters, apart from the emoji-aware count of 50.
     */
    private InputFilter     filter      = new InputFilter.LengthFilter(200);
    private InputFilter[]   inputFilters = new InputFilter[] {filter};
    /**
     * Set only by the layout listener below; switchBoard, onTouch and onPreDraw all branch on it.
     */
    public  boolean  isKeyboardVisible = false;
    // 键盘收起后再显示表情面板
    private boolean mPendingShowEmotionBoard = false;
    private SpannableStringBuilder lengthMsgText = new SpannableStringBuilder();
    private View rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rid = getIntent().getStringExtra(EXTRA_ANCHOR_ID);
        // Without a rid the screen closes before any layout exists, so init and submit never see a
        // null rid.
        if (rid == null || rid.equals("")) {
            finish();
            return;
        }
        liveName = getIntent().getStringExtra(EXTRA_LIVE_NAME);
        // liveName defaults to rid. price defaults to a placeholder that shows in both the title
        // and the confirm dialog but is not sent with the request.
        if (liveName == null || liveName.equals("")) {
            liveName = rid;
        }
        price = getIntent().getStringExtra(EXTRA_FLY_WORD_PRICE);
        if (price == null || price.equals("")) {
            price = "--";
        }
        setContentView(R.layout.edit_and_send_fly_word);
        init();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A press on the editor container closes the open keyboard and the open panel and restores
        // the emoji icon. Returning false does not consume the touch.
        if (view.getId() == R.id.fly_word_editor_container) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isKeyboardVisible){
                    hideSoftInput(mInput);
                }
                if (isEmotionBoardVisible()){
                    hideEmotionBoard();
                    KESwitchBtn.setImageResource(R.mipmap.emotion_icon);
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.top_back_btn:
                onBackPressed();
                break;
            case R.id.emotion_key_board_switch_btn:
                switchBoard();
                break;
            case R.id.send_msg:
                send();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化界面
     */
    private void init() {
        modelName = (TextView) findViewById(R.id.model_name);
        modelName.setText("飞屏(" + price + "星币)");
        mInput = (EmotionEditText) findViewById(R.id.fly_word_input);
        mInput.addTextChangedListener(this);
        KESwitchBtn = (ImageButton) findViewById(R.id.emotion_key_board_switch_btn);
        KESwitchBtn.setTag(true);
        KESwitchBtn.setOnClickListener(this);

        lengthMsg = (TextView) findViewById(R.id.msg_length_info);
        // Starting value matching the limit of 50 used in onTextChanged and send, shown before any
        // edit.
        formatMsg(lengthMsg, "50");
        sendBtn = (Button) findViewById(R.id.send_msg);
        sendBtn.setOnClickListener(this);

        emotionContainer = (RelativeLayout) findViewById(R.id.emotion_pager_container);
        emotionView = (EmotionPager) findViewById(R.id.emotion_pager);
        emotionView.bindData(Emotions.DATA);
        indicator   = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(emotionView);

        content = (RelativeLayout) findViewById(R.id.fly_word_editor_container);
        content.setOnTouchListener(this);

        rootView = findViewById(R.id.root_view);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The difference between the window height and this layout's height stands for the
                // keyboard. For example, 1920 minus 1100 is 820, above 100, so it counts as open.
                // Equal heights give 0 and count as closed.
                int rootHeight = EditAndSendFlyWord.this.rootView.getRootView().getHeight();
                int rootViewHeight = EditAndSendFlyWord.this.rootView.getHeight();
                if (rootHeight - rootViewHeight > 100) {
                    Log.i(TAG, "键盘弹出状态");
                    isKeyboardVisible = true;
                    KESwitchBtn.setImageResource(R.mipmap.emotion_icon);
                }else{
                    Log.i(TAG, "键盘收起状态");
                    isKeyboardVisible = false;
                }
            }
        });
        mInput.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // 切换键盘与表情面板期间跳过本次绘制
            @Override
            public boolean onPreDraw() {
                // A false return drops this frame. A pending switch keeps dropping frames until
                // the keyboard is gone, then shows the panel and clears the flag. With no switch
                // pending, a frame is dropped only when panel and keyboard are both up, after the
                // panel is hidden.
                boolean result = false;
                if (mPendingShowEmotionBoard) {
                    // 键盘已收起时显示表情面板
                    if (!isKeyboardVisible) {
                        showEmotionBoard();
                        mPendingShowEmotionBoard = false;
                    }
                } else {
                    // 表情面板与键盘同时显示时隐藏表情面板
                    if (isEmotionBoardVisible() && isKeyboardVisible) {
                        hideEmotionBoard();
                    } else {
                        result = true;
                    }
                }
                return result;
            }
        });
        findViewById(R.id.top_back_btn).setOnClickListener(this);
    }

    /**
     * An open panel gives way to the keyboard through showSoftInput. An open keyboard is hidden
     * and the panel deferred via mPendingShowEmotionBoard, because showing it now would overlap
     * the closing keyboard. With neither open, the panel appears at once; the icon always shows
     * what the next tap will bring up.
     */
    public void switchBoard() {
        if (isEmotionBoardVisible()) {
            // 隐藏表情打开键盘
            showSoftInput(mInput);
            KESwitchBtn.setImageResource(R.mipmap.emotion_icon);
        } else if(isKeyboardVisible) {
            // 如果键盘正在显示
            mPendingShowEmotionBoard = true;
            hideSoftInput(mInput);
            KESwitchBtn.setImageResource(R.mipmap.keyboard_icon);
        } else {
            // 显示表情面板
            showEmotionBoard();
            KESwitchBtn.setImageResource(R.mipmap.keyboard_icon);
        }
    }

    private void showEmotionBoard() {
        if (emotionContainer.getVisibility() != View.VISIBLE) {
            emotionContainer.setVisibility(View.VISIBLE);
            KESwitchBtn.setImageResource(R.mipmap.keyboard_icon);

        }
    }

    private void hideEmotionBoard() {
        if (emotionContainer.getVisibility() != View.GONE) {
            emotionContainer.setVisibility(View.GONE);
        }
    }

    public boolean isEmotionBoardVisible() {
        return emotionContainer.getVisibility() == View.VISIBLE;
    }

    public void showSoftInput(View view) {
        // Hiding the panel before the keyboard request keeps both from showing together. Focus is
        // requested so the keyboard opens for this input.
        hideEmotionBoard();
        view.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
                KESwitchBtn.setImageResource(R.mipmap.emotion_icon);
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int count) {
        // The remaining count is 50 minus EmotionManager.checkEmotionCount. At exactly 0, a
        // LengthFilter at the current length stops further typing and setMaxLength marks the lock.
        // On any other value, a marked lock is undone by restoring the 200-character filter and
        // setting -1. Example: text counted as 50 locks at 0; removing one unit gives 1 and
        // unlocks.
        PrivaVioUtil.log(TAG, "当前字数" + input.length());
        int result = 50 - EmotionManager.checkEmotionCount(input.toString());
        if (result == 0) {
            mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(input.length())});
            mInput.setMaxLength(input.length());
            result = 0;
        }else if (mInput.getMaxLength() != -1){
            mInput.setFilters(inputFilters);
            mInput.setMaxLength(-1);
        }
        formatMsg(lengthMsg, result + "");
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * The label is a four-character prefix, then size, then a suffix, with only size coloured. The
     * span runs from index 4 to 4 plus the length of size, so "50" colours indices 4 to 6.
     */
    private void formatMsg(TextView textView, String size) {
        lengthMsgText.clear();
        lengthMsgText.append("还能输入").append(size).append("个字");
        lengthMsgText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_FC563C)), 4, 4 + size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(lengthMsgText);
    }

    private void send() {
        // Both checks run before the dialog, so nothing is confirmed or charged for empty text.
        if (TextUtils.isEmpty(mInput.getText())) {
            alert("请输入飞屏内容");
            return;
        }
        // Recomputes the count the same way as onTextChanged. A negative value, for example 52
        // counted units giving -2, is refused with an alert.
        int count = 50 - EmotionManager.checkEmotionCount(mInput.getText().toString());
        if (count < 0){
            alert("超出了字符数限制");
            return;
        }
        dialog("确认发送", "消费" + price + "星币", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    public void submit(){
        // Sends livename, rid and the raw text. Errors show the server's message. Success posts
        // FlyWordSuccessEvent on the default EventBus and finishes this screen.
        RequestParam param = RequestParam.builder(this);
        param.put("livename", liveName);
        param.put("rid", rid);
        param.put("word", mInput.getText().toString());
        CommonUtil.request(this, "/app/1/sendFlyword", param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this,
                BaseResponseModel.class) {
            @Override
            public void privaVioErr(int errCode, String msg) {
                alert(msg);
            }

            @Override
            public void privaVioSuccess(String response) {
                EventBus.getDefault().post(new FlyWordSuccessEvent());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
