// Stand-in for DanmakuFlameMaster (master.flame.danmaku): only the members this app calls.
package master.flame.danmaku.danmaku.model.android;

import android.text.Layout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * 弹幕文字排版。DanmakuView 用它把 text 排成一行再绘制。
 */
public abstract class BaseCacheStuffer {

    /** 把一条弹幕的文字排成一行 */
    public abstract Layout createLayout(CharSequence text, TextPaint paint);

    /**
     * 绘制前后的钩子：加入视图时 prepareDrawing，移除时 releaseResource。
     */
    public static abstract class Proxy {

        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
