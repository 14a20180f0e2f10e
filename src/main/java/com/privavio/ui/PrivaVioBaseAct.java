package com.privavio.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

/**
 * Base activity of the library: messages sent to handler run handleMsg on the main thread.
 */
public abstract class PrivaVioBaseAct extends FragmentActivity {

    protected Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleMsg(msg);
            return true;
        }
    });

    public void handleMsg(Message msg) {
    }
}
