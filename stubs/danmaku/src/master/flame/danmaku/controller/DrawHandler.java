// Stand-in for DanmakuFlameMaster (master.flame.danmaku): only the members this app calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * 绘制控制（替身只保留回调接口，绘制在 DanmakuView 内完成）
 */
public class DrawHandler {

    public interface Callback {
        /** prepare 完成后在主线程回调 */
        void prepared();

        /** 每一帧回调当前时间 */
        void updateTimer(DanmakuTimer timer);

        /** 弹幕开始显示时回调一次 */
        void danmakuShown(BaseDanmaku danmaku);

        /** 全部弹幕播放完毕 */
        void drawingFinished();
    }
}
