// Stand-in for DanmakuFlameMaster (master.flame.danmaku): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/**
 * 弹幕时间轴的当前时间（毫秒）
 */
public class DanmakuTimer {
    public long currMillisecond;
}
