// Stand-in for DanmakuFlameMaster (master.flame.danmaku): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/**
 * 一条弹幕。字段由调用方直接赋值后交给 DanmakuView.addDanmaku。
 */
public class BaseDanmaku {

    /** 从右向左滚动 */
    public static final int TYPE_SCROLL_RL = 1;

    /** 内容，可带 span（图片、颜色） */
    public CharSequence text;
    /** 文字四周留白（像素） */
    public int padding;
    public int priority;
    public boolean isLive;
    /** 出现时间（弹幕时间轴，毫秒） */
    public long time;
    /** 文字大小（像素） */
    public float textSize;
    public int textColor;
    /** 0 表示无阴影 */
    public int textShadowColor;
    /** 替身不画下划线 */
    public int underlineColor;

    private final int type;
    private ScrollNoticeWord scrollNoticeWord;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public ScrollNoticeWord getScrollNoticeWord() {
        return scrollNoticeWord;
    }

    public void setScrollNoticeWord(ScrollNoticeWord scrollNoticeWord) {
        this.scrollNoticeWord = scrollNoticeWord;
    }
}
