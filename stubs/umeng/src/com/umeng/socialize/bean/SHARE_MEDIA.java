// Stand-in for the Umeng share SDK (com.umeng.socialize): only the members this app calls.
package com.umeng.socialize.bean;

/**
 * 分享平台
 */
public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
