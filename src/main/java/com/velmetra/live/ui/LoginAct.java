/*
 * login() checks both fields locally and only then sends the request. The success handler stores
 * the returned token, posts LoginEvent, opens the home screen when asked, and returns RESULT_OK
 * before finishing. Failures of any kind only reach privaVioErr, which shows the server text and
 * leaves the fields as typed so the user can retry.
 */
package com.velmetra.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.privavio.http.PrivaVioResponseHandler;
import com.privavio.http.RequestParam;
import com.velmetra.live.R;
import com.velmetra.live.entity.model.LoginModel;
import com.velmetra.live.eventbus.LoginEvent;
import com.velmetra.live.util.CommonUtil;

import de.greenrobot.event.EventBus;

/**
 * Log-in screen: account and password to /app/1/login; the token is cached where RequestParam and
 * the splash read it, LoginEvent is posted and the screen closes. Opened from the splash
 * (EXTRA_GO_HOME) it goes on to the home screen.
 */
public class LoginAct extends BaseAct implements View.OnClickListener {

    public static final String TAG = "LoginAct";
    public static final String EXTRA_GO_HOME = "extra_go_home";

    private EditText account;
    private EditText password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_act);
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        account = (EditText) findViewById(R.id.login_account);
        password = (EditText) findViewById(R.id.login_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn:
                onBackPressed();
                break;
            case R.id.login_btn:
                login();
                break;
        }
    }

    private void login() {
        // The account is trimmed but the password is not, so leading or trailing spaces in a
        // password are sent as typed.
        String acc = account.getText().toString().trim();
        String pwd = password.getText().toString();
        // Empty checks run before any request; an account of only spaces trims to empty and is
        // refused.
        if (acc.isEmpty()) {
            alert("请输入账号");
            return;
        }
        if (pwd.isEmpty()) {
            alert("请输入密码");
            return;
        }
        RequestParam param = RequestParam.builder(this).put("account", acc).put("password", pwd);
        // No login-error callback: a refusal is told here, not answered with another log-in screen.
        CommonUtil.request(this, "/app/1/login", param, TAG,
                new PrivaVioResponseHandler<LoginModel>(null, LoginModel.class, this) {

                    @Override
                    public void privaVioErr(int errCode, String msg) {
                        alert(msg);
                    }

                    @Override
                    public void privaVioSuccess(String response) {
                        // commit() writes synchronously, so the token is stored before LoginEvent
                        // goes out and before the home screen starts.
                        getSharedPreferences("px_user_cache_file", MODE_PRIVATE).edit()
                                .putString("px_user_cache_token", model.getD()).commit();
                        EventBus.getDefault().post(new LoginEvent());
                        // Without the extra (default false) the screen just closes back to its
                        // opener.
                        if (getIntent().getBooleanExtra(EXTRA_GO_HOME, false)) {
                            startActivity(new Intent(LoginAct.this, HomeAct.class));
                        }
                        // RESULT_OK lets a caller using startActivityForResult tell a completed
                        // log-in from a back press, which leaves the default canceled result.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
