package com.velmetra.live.ui;

import android.content.Intent;

import com.privavio.ui.BaseWelcome;

/**
 * Launcher: the library's splash, then the log-in screen or the home screen.
 */
public class WelcomeAct extends BaseWelcome {

    @Override
    public void initByRequest() {
    }

    @Override
    public void login() {
        startActivity(new Intent(this, LoginAct.class).putExtra(LoginAct.EXTRA_GO_HOME, true));
        finish();
    }

    @Override
    public void goHome() {
        startActivity(new Intent(this, HomeAct.class));
        finish();
    }
}
