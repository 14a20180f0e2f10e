// Stand-in for the Umeng share SDK (com.umeng.socialize): only the members this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享入口。替身经 Android 自带的分享选择器分享，所以任一平台“已安装”
 * 指系统里有能接收文字分享（ACTION_SEND text/plain）的应用。
 */
public class UMShareAPI {

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public boolean isInstall(Activity act, SHARE_MEDIA platform) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        return !act.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
