package com.privavio.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * Base fragment of the library. handler exists from construction and runs handleMsg on the main
 * thread, whatever thread sends to it.
 */
public class BaseFragment extends Fragment {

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
