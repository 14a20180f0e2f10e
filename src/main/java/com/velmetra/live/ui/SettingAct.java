/*
 * Settings screen whose log-out button is shown only when the caller says the user is logged in;
 * pressing it clears the stored token, tells subscribers and closes the screen.
 */
package com.velmetra.live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.velmetra.live.R;
import com.velmetra.live.eventbus.LoginOutEvent;

import de.greenrobot.event.EventBus;

/**
 * Settings; while logged in (extra_is_login) it offers 退出登录, which drops the cached token and
 * posts LoginOutEvent.
 */
public class SettingAct extends BaseAct implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_act);
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        View logout = findViewById(R.id.logout_btn);
        logout.setOnClickListener(this);
        // With the extra absent, the default false leaves the button's visibility as the layout
        // sets it.
        if (getIntent().getBooleanExtra("extra_is_login", false)) {
            logout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_btn:
                onBackPressed();
                break;
            case R.id.logout_btn:
                // commit writes synchronously, so the token is already gone by the time
                // LoginOutEvent reaches its subscribers.
                getSharedPreferences("px_user_cache_file", MODE_PRIVATE).edit()
                        .remove("px_user_cache_token").commit();
                EventBus.getDefault().post(new LoginOutEvent());
                finish();
                break;
        }
    }
}
