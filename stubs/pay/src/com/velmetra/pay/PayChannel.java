// Stand-in for the payment (billing) channel: there is no payment service, so every payment
// is answered "unpaid". Tests may assign a subclass to instance.
package com.velmetra.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 支付渠道。替身没有支付服务，每次支付都在主线程回答未支付。
 */
public class PayChannel {

    public static PayChannel instance = new PayChannel();

    /** 支付结果，主线程回调 */
    public interface PayListener {
        void onResult(boolean paid, String msg);
    }

    /** 为 coin 星币付款 */
    public void pay(Activity act, long coin, final PayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(false, "支付服务不可用");
            }
        });
    }
}
