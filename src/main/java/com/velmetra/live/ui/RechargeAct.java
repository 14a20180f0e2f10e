/*
 * Shows the coin balance passed in by the caller and tops it up: each amount button starts a
 * payment through PayChannel, and only a successful result adds the amount to the local balance,
 * refreshes the label and broadcasts the new total.
 */
package com.velmetra.live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.velmetra.live.R;
import com.velmetra.live.eventbus.UpdateBalanceEvent;
import com.velmetra.pay.PayChannel;

import de.greenrobot.event.EventBus;

/**
 * 充值：显示余额（extra_user_coin_value），选数量后经支付渠道付款；付成功才加余额并发 UpdateBalanceEvent。
 */
public class RechargeAct extends BaseAct implements View.OnClickListener {

    /**
     * Starts from the intent extra, 0 when absent, and from then on is only raised by completed
     * payments made on this screen.
     */
    private long balance;
    private TextView balanceTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);
        balance = getIntent().getLongExtra("extra_user_coin_value", 0);
        balanceTv = (TextView) findViewById(R.id.recharge_balance);
        balanceTv.setText(balance + "星币");
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        findViewById(R.id.recharge_100).setOnClickListener(this);
        findViewById(R.id.recharge_1000).setOnClickListener(this);
        findViewById(R.id.recharge_10000).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_btn) {
            onBackPressed();
            return;
        }
        // 充值按钮的 tag 是星币数量
        final long coin = Long.parseLong((String) v.getTag());
        PayChannel.instance.pay(this, coin, new PayChannel.PayListener() {
            @Override
            public void onResult(boolean paid, String msg) {
                if (!paid) {
                    alert("充值失败：" + msg);
                    return;
                }
                balance += coin;
                balanceTv.setText(balance + "星币");
                EventBus.getDefault().post(new UpdateBalanceEvent(balance + ""));
                alert("充值成功");
            }
        });
    }
}
