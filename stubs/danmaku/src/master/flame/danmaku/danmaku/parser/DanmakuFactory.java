// Stand-in for DanmakuFlameMaster (master.flame.danmaku): only the members this app calls.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/**
 * 创建弹幕。替身只支持从右向左滚动的类型，其余返回 null。
 */
public class DanmakuFactory {

    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        if (type != BaseDanmaku.TYPE_SCROLL_RL) {
            return null;
        }
        return new BaseDanmaku(type);
    }
}
