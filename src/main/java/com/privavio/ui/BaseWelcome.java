/*
 * Splash screen base that shows a welcome image, stores device and network details in the config
 * preferences, then moves on after three seconds or on a tap. onCreate reads the cached token and
 * posts a delayed APP_INIT_FINISH message before running initApp. Both that message, routed
 * through handleMsg, and onClick end in start, which picks login or goHome by whether a token was
 * found. Subclasses supply login, goHome and initByRequest.
 */
package com.privavio.ui;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.View;

import com.privavio.R;
import com.privavio.util.PrivaVioUtil;
import com.privavio.view.FrescoImageView;

public abstract class BaseWelcome extends PrivaVioBaseAct implements View.OnClickListener {

	protected static final String TAG = "WelcomeAct";

	private SharedPreferences sp;

	private FrescoImageView welcome;
	
	private static final int APP_INIT_FINISH = 1;
	
	protected boolean requestFinished = false;

	protected boolean animationFinished = false;

	private static final boolean REQUEST_CONFIG = false;

	protected String token;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When this activity is not the root of its task, the app is already running underneath,
		// so the splash closes without showing anything or scheduling navigation.
		if (!isTaskRoot()) {
			finish();
		} else {
			setContentView(R.layout.privavio_welcome);
			FrescoImageView welcome = (FrescoImageView) findViewById(R.id.welcome_image);
			Uri uri = Uri.parse("res:///" + R.drawable.welcome);
			welcome.setImageURI(uri);
			welcome.setOnClickListener(this);
			sp = getSharedPreferences("px_user_cache_file", MODE_PRIVATE);
			// A null token means nothing is cached, and start will later send the user to the
			// login page.
			token = sp.getString("px_user_cache_token", null);
			// The 3000 ms delay is the splash's display time before start runs; onDestroy removes
			// this message if the activity goes away first.
			handler.sendEmptyMessageDelayed(APP_INIT_FINISH, 3 * 1000);
			initApp();
		}
	}

	public void initApp() {
		// Reassigns sp from the user cache to the config cache; checkNetType writes through sp, so
		// this must come before it.
		sp = getSharedPreferences("px_config_cache_file", MODE_PRIVATE);
		checkNetType();
		// The first-run flag defaults to true, so the device id and model are stored once and the
		// flag is then cleared.
		if (sp.getBoolean("px_config_cache_is_first_run", true)) {
			// 首次启动设置设备udid
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			PrivaVioUtil.log(TAG, "deviceId:" + deviceId);
			SharedPreferences.Editor editor = sp.edit();
			// A null or empty device id is stored as "badId" so the key always holds a non-empty
			// value.
			editor.putString("px_config_cache_device_id", deviceId == null || deviceId.equals("") ? "badId" : deviceId);
			editor.putString("px_config_cache_device_model", Build.MODEL);
			editor.putBoolean("px_config_cache_is_first_run", false);
			editor.commit();
		}
	}

	public abstract void initByRequest();

	public void start() {
		if (this.token == null) {
			login();
		} else {
			goHome();
		}
	}

	/** 转到登录页面 */
	public abstract void login();

	/** 转到首页 */
	public abstract void goHome();

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case APP_INIT_FINISH:
			PrivaVioUtil.log(TAG, "2动画完跳转...");
			start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		PrivaVioUtil.log(TAG, "2点击跳转...");
		// A tap starts at once: the pending APP_INIT_FINISH and any further tap must not start again.
		handler.removeMessages(APP_INIT_FINISH);
		view.setOnClickListener(null);
		start();
	}

	/** 检查网络连接类型 */
	public void checkNetType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// With no active or available network nothing is written, and any network type stored
		// earlier stays.
		if (netInfo != null && netInfo.isAvailable()) {
			SharedPreferences.Editor editor = sp.edit();
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				PrivaVioUtil.log(TAG, "当前网络为Wifi");
				editor.putString("px_config_cache_net_work", "wifi");
			} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {

			} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// current it's phone network
				PrivaVioUtil.log(TAG, "当前网络为移动网络");
				PrivaVioUtil.log(TAG, netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA ? "" : "2G");
				// Mobile subtypes listed here are stored as 2G or 3G; every other subtype falls to
				// the default and is stored as "4G".
				switch (netInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
				case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g
				case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2g
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					editor.putString("px_config_cache_net_work", "2G");
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3g
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_B: // 电信3g
					editor.putString("px_config_cache_net_work", "3G");
					break;
				default:
					editor.putString("px_config_cache_net_work", "4G");
					break;
				}
			} else {
				PrivaVioUtil.log(TAG, "未知网络....");
				editor.putString("px_config_cache_net_work", "unKnow");
			}
			editor.commit();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the pending APP_INIT_FINISH so start is not called after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
