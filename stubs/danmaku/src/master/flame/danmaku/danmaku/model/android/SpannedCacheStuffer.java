// Stand-in for DanmakuFlameMaster (master.flame.danmaku): only the members this app calls.
package master.flame.danmaku.danmaku.model.android;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * 图文混排：文字中的 span（ImageSpan、颜色）照常绘制。
 */
public class SpannedCacheStuffer extends BaseCacheStuffer {

    @Override
    public Layout createLayout(CharSequence text, TextPaint paint) {
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        return new StaticLayout(text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }
}
