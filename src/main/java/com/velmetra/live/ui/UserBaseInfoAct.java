/*
 * Edits the profile passed in as a BaseUser: nickname and intro are saved by their own buttons,
 * and sex by tapping a radio button, each as a separate single-field request to the same endpoint.
 * Only after the server accepts does the shared user object change and a UserEditEvent carry it,
 * with the field's code, to subscribers.
 */
package com.velmetra.live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.privavio.http.BaseResponseModel;
import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.velmetra.live.R;
import com.velmetra.live.entity.BaseUser;
import com.velmetra.live.eventbus.UserEditEvent;
import com.velmetra.live.util.CommonUtil;

import de.greenrobot.event.EventBus;

/**
 * 个人资料：昵称、性别、签名各自保存到 /app/1/syncUser，成功后发 UserEditEvent（2 昵称, 4 性别, 6 签名）。
 */
public class UserBaseInfoAct extends BaseAct implements View.OnClickListener {

    public static final String TAG = "UserBaseInfoAct";

    /**
     * Holds the last server-confirmed values; the radio buttons are always redrawn from it, never
     * from what was tapped.
     */
    private BaseUser user;
    private EditText nick, intro;
    private RadioButton male, female;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_base_info);
        user = (BaseUser) getIntent().getSerializableExtra("extra_base_user_info");
        nick = (EditText) findViewById(R.id.user_info_nick);
        intro = (EditText) findViewById(R.id.user_info_intro);
        male = (RadioButton) findViewById(R.id.user_info_sex_male);
        female = (RadioButton) findViewById(R.id.user_info_sex_female);
        nick.setText(user.getNick());
        intro.setText(user.getIntro());
        showSex();
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        findViewById(R.id.user_info_nick_save).setOnClickListener(this);
        findViewById(R.id.user_info_intro_save).setOnClickListener(this);
        // 用点击而不是选中变化，代码里回显性别时不会触发保存
        male.setOnClickListener(this);
        female.setOnClickListener(this);
    }

    /**
     * Any value other than "男", null included, checks female, so exactly one of the two buttons is
     * on.
     */
    private void showSex() {
        male.setChecked("男".equals(user.getSex()));
        female.setChecked(!"男".equals(user.getSex()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn:
                onBackPressed();
                break;
            case R.id.user_info_nick_save:
                save(2, "nick", nick.getText().toString());
                break;
            case R.id.user_info_sex_male:
                save(4, "sex", "男");
                break;
            case R.id.user_info_sex_female:
                save(4, "sex", "女");
                break;
            case R.id.user_info_intro_save:
                save(6, "intro", intro.getText().toString());
                break;
        }
    }

    /**
     * code picks which field of user is updated on success: 2 is nick, 4 is sex, and anything else
     * is intro; key is the form field that is sent.
     */
    private void save(final int code, String key, final String value) {
        RequestParam param = RequestParam.builder(this);
        param.put(key, value);
        CommonUtil.request(this, "/app/1/syncUser", param, TAG, new PrivaVioResponseHandler<BaseResponseModel>(this, BaseResponseModel.class, this) {

            @Override
            public void privaVioErr(int errCode, String msg) {
                // Example: tapping female while the user is "男" and having the request fail leaves
                // user unchanged, so showSex puts the check back on male; a failed nick or intro
                // save keeps the typed text in its box.
                alert(msg);
                showSex();// 性别没存上就回到原来的
            }

            @Override
            public void privaVioSuccess(String result) {
                if (code == 2) {
                    // user is changed in place and the same object goes into the event, so every
                    // holder of that reference sees the edit.
                    user.setNick(value);
                } else if (code == 4) {
                    user.setSex(value);
                } else {
                    user.setIntro(value);
                }
                EventBus.getDefault().post(new UserEditEvent(code, user));
                alert("修改成功");
            }
        });
    }
}
