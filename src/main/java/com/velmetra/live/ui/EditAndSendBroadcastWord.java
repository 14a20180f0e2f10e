/*
 * Lets the user write a broadcast message with emoji, confirm its price and post it to the server,
 * then closes once the post succeeds. onCreate reads rid, live name and price from the intent, and
 * init wires up the input, a remaining-count label and an emoji pager. A global-layout listener
 * works out whether the soft keyboard is open and keeps that in isKeyboardVisible. A pre-draw
 * listener on the input uses that flag together with mPendingShowEmotionBoard to swap keyboard and
 * emoji panel without both showing at once. send opens a confirm dialog whose button calls submit.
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
import com.privavio.view.widget.CirclePageIndicator;
import com.velmetra.live.R;
import com.velmetra.live.emotion.EmotionManager;
import com.velmetra.live.emotion.Emotions;
import com.velmetra.live.emotion.view.EmotionEditText;
import com.velmetra.live.emotion.view.EmotionPager;
import com.velmetra.live.eventbus.BroadCastSuccessEvent;
import com.velmetra.live.util.CommonUtil;

import de.greenrobot.event.EventBus;

/**
 * 发送广播
 */
public class EditAndSendBroadcastWord extends BaseAct 
        implements View.OnClickListener, View.OnTouchListener, TextWatcher {

    public static final String EXTRA_ANCHOR_ID      = "extra_anchor_id";
    public static final String EXTRA_LIVE_NAME      = "extra_live_name";
    public static final String EXTRA_BROAD_CAST_WORD_PRICE = "extra_broadcast_word_price";
    public static final String TAG = "EditAndSendBroadcast";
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
     * Default filter, restored whenever the count is not used up; it caps the raw text at 200
     * characters, apart from the counted limit.
     */
    private InputFilter     filter      = new InputFilter.LengthFilter(200);
    private InputFilter[]   inputFilters = new InputFilter[] {filter};
    /**
     * Written only by the global-layout listener; read by onTouch, switchBoard and the pre-draw
     * listener to decide which panel action to take.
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
        // An absent or empty rid ends the screen before setContentView, so neither init nor the
        // request ever runs without it.
        if (rid == null || rid.equals("")) {
            finish();
            return;
        }
        liveName = getIntent().getStringExtra(EXTRA_LIVE_NAME);
        // liveName falls back to rid and price to a fixed default, so the title and the confirm
        // dialog always have a value to show.
        if (liveName == null || liveName.equals("")) {
            liveName = rid;
        }
        price = getIntent().getStringExtra(EXTRA_BROAD_CAST_WORD_PRICE);
        if (price == null || price.equals("")) {
            price = "1000";
        }
        setContentView(R.layout.edit_and_send_broad_cast_word);
        init();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only presses on the editor container are handled: a press closes whichever of keyboard
        // or emoji panel is open and resets the toggle to the emoji icon. Returning false leaves
        // the event to the view's own handling.
        if (view.getId() == R.id.broad_cast_word_editor_container) {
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
        modelName.setText("广播(" + price + "星币)");
        mInput = (EmotionEditText) findViewById(R.id.broad_cast_word_input);
        mInput.addTextChangedListener(this);
        KESwitchBtn = (ImageButton) findViewById(R.id.emotion_key_board_switch_btn);
        KESwitchBtn.setTag(true);
        KESwitchBtn.setOnClickListener(this);

        lengthMsg = (TextView) findViewById(R.id.msg_length_info);
        // Starting counter text; onTextChanged replaces it on the first edit.
        formatMsg(lengthMsg, "40");
        sendBtn = (Button) findViewById(R.id.send_msg);
        sendBtn.setOnClickListener(this);

        emotionContainer = (RelativeLayout) findViewById(R.id.emotion_pager_container);
        emotionView = (EmotionPager) findViewById(R.id.emotion_pager);
        emotionView.bindData(Emotions.DATA);
        indicator   = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(emotionView);

        content = (RelativeLayout) findViewById(R.id.broad_cast_word_editor_container);
        content.setOnTouchListener(this);

        rootView = findViewById(R.id.root_view);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard counts as open when the window's root view is more than 100 pixels
                // taller than this layout. For example, 1920 against 1100 gives 820 and counts as
                // open, while a difference of 0 counts as closed. Opening also resets the toggle
                // to the emoji icon.
                int rootHeight = EditAndSendBroadcastWord.this.rootView.getRootView().getHeight();
                int rootViewHeight = EditAndSendBroadcastWord.this.rootView.getHeight();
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
                // Returning false cancels the current frame. While a switch to the panel is
                // pending, frames are skipped until the keyboard is reported closed; then the
                // panel is shown and the flag is cleared. Otherwise a frame is skipped only when
                // panel and keyboard overlap, after hiding the panel.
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
     * The cases are checked in order. If the panel is open, showSoftInput opens the keyboard and
     * hides the panel. If the keyboard is open, the panel is only requested through
     * mPendingShowEmotionBoard and the keyboard is hidden, so onPreDraw shows the panel once the
     * layout grows back. If neither is open, the panel is shown at once.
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
        // The panel is hidden first so it is never up together with a keyboard request. The input
        // is focused so InputMethodManager has a focused view to open the keyboard for.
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
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The remaining count is 40 minus EmotionManager.checkEmotionCount of the current text. At
        // exactly 0, a LengthFilter at the current length freezes the text and setMaxLength
        // records that lock. On any other value with a lock recorded, the 200-character filter
        // returns and -1 clears the lock. Example: text counted as 40 leaves 0 and locks; deleting
        // to 39 leaves 1 and unlocks.
        int result = 40 - EmotionManager.checkEmotionCount(charSequence.toString());
        if (result == 0) {
            mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(charSequence.length())});
            mInput.setMaxLength(charSequence.length());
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
     * Builds the label as a four-character prefix, then size, then a suffix, and colours only the
     * size digits. The span starts at index 4, right after the prefix, and covers size.length()
     * characters, so "40" colours indices 4 to 6.
     */
    private void formatMsg(TextView textView, String size) {
        lengthMsgText.clear();
        lengthMsgText.append("还能输入").append(size).append("个字");
        lengthMsgText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_FC563C)), 4, 4 + size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(lengthMsgText);
    }

    private void send() {
        // Only asks for confirmation with the price; the checks for empty and over-long text run
        // in submit, after the user confirms.
        dialog("确认发送", "消费" + price + "星币", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    public void submit(){
        if (TextUtils.isEmpty(mInput.getText())) {
            alert("请输入广播内容");
            return;
        }
        // Pasted text can pass 40 counted units without ever hitting the lock at exactly 0.
        if (40 - EmotionManager.checkEmotionCount(mInput.getText().toString()) < 0) {
            alert("超出了字符数限制");
            return;
        }
        // The request carries livename, rid and the raw input text. Server errors show their
        // message as-is, while success posts BroadCastSuccessEvent for other subscribers and
        // closes this screen.
        RequestParam param = RequestParam.builder(this);
        param.put("livename", liveName);
        param.put("rid", rid);
        param.put("word", mInput.getText().toString());
        CommonUtil.request(this, "/app/1/sendLaba", param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this,
                BaseResponseModel.class) {
            @Override
            public void privaVioErr(int errCode, String msg) {
                alert(msg);
            }

            @Override
            public void privaVioSuccess(String response) {
                EventBus.getDefault().post(new BroadCastSuccessEvent());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
