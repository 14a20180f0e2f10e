/*
 * Plugs an empty Proxy into the danmaku library's BaseCacheStuffer, so its prepare and release
 * callbacks around each danmaku do nothing.
 */
package com.velmetra.live.api;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * 滚动通知的缓存代理：通知文字在加入前已拼好（图标、表情都是现成的 span），
 * 绘制前无需再准备。
 */
public class IBaseCacheStuffer extends BaseCacheStuffer.Proxy {

    @Override
    public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        // 文字已完整，无需加载
    }

    @Override
    public void releaseResource(BaseDanmaku danmaku) {
        // span 中的图片随 danmaku 一起回收，无额外资源
    }
}
