// Stand-in for the Umeng share SDK (com.umeng.socialize): only the members this app calls.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * 分享的缩略图。替身经系统分享只发文字，图片不随分享发出。
 */
public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }
}
