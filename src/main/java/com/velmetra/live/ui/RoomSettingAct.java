/*
 * Room settings (opened from RoomMoreFragment's 设置 entry): two switches for gift animations and
 * gift chat lines. Each change is stored in room_local_setting_config, which the chat fragment
 * reads when it is created, and posted as MsgSettingEvent (1 animation, 2 chat line) for a room
 * that is already open.
 */
package com.velmetra.live.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.velmetra.live.R;
import com.velmetra.live.eventbus.MsgSettingEvent;

import de.greenrobot.event.EventBus;

public class RoomSettingAct extends BaseAct implements View.OnClickListener {

    private SharedPreferences sp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_setting);
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        sp = getSharedPreferences("room_local_setting_config", Context.MODE_PRIVATE);
        bind((Switch) findViewById(R.id.gift_anim_switch), "show_gift_anim", 1);
        bind((Switch) findViewById(R.id.gift_msg_switch), "show_gift_msg", 2);
    }

    /** 开关显示当前设置（默认开），切换时保存并通知直播间 */
    private void bind(Switch s, final String key, final int code) {
        s.setChecked(sp.getBoolean(key, true));
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.edit().putBoolean(key, isChecked).apply();
                EventBus.getDefault().post(new MsgSettingEvent(code, isChecked));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_btn) {
            onBackPressed();
        }
    }
}
