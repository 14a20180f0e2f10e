// Stand-in for DanmakuFlameMaster (master.flame.danmaku): only the members this app calls.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.util.SystemClock;

/**
 * 弹幕视图：addDanmaku 加入的弹幕在一行内从右向左滚动，到时间时经 Callback.danmakuShown
 * 报告一次，滚完（3800ms x scrollSpeedFactor）后移除。addDanmaku、getCurrentVisibleDanmakus
 * 可在任意线程调用，回调都在主线程。
 */
public class DanmakuView extends View {

    private static final long FRAME_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 当前的弹幕，按加入顺序 */
    private final List<Item> items = new ArrayList<Item>();
    private final DanmakuTimer timer = new DanmakuTimer();

    private DrawHandler.Callback callback;
    private DanmakuContext config = DanmakuContext.create();
    private volatile boolean prepared;
    private volatile boolean paused = true;
    private volatile boolean started;
    /** 时间轴零点（uptime）；暂停时记下暂停时刻 */
    private volatile long timeBase;
    private volatile long pausedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    private static class Item {
        final BaseDanmaku danmaku;
        Layout layout;
        boolean shown;

        Item(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }
    }

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** 记下配置；准备好后在主线程回调 prepared() */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        // The parser is not read here; the library loads its entries from it before reporting
        // prepared.
        this.config = config;
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /** 时间轴从 0 开始走 */
    public void start() {
        timeBase = SystemClock.uptimeMillis();
        started = true;
        paused = false;
        schedule();
    }

    public void pause() {
        if (!paused) {
            pausedAt = SystemClock.uptimeMillis();
            paused = true;
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (paused && started) {
            timeBase += SystemClock.uptimeMillis() - pausedAt;
            paused = false;
            schedule();
        }
    }

    /** 停止并清空，之后 isPrepared() 为 false */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        started = false;
        paused = true;
        List<Item> dropped;
        synchronized (items) {
            dropped = new ArrayList<Item>(items);
            items.clear();
        }
        for (Item item : dropped) {
            releaseResource(item.danmaku);
        }
        invalidate();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** start() 之前也算暂停 */
    public boolean isPaused() {
        return paused;
    }

    /** 替身不画帧率 */
    public void showFPS(boolean show) {
    }

    /** 替身每帧直接绘制，没有绘制缓存 */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /** 时间轴当前时间（毫秒），暂停时不走 */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pausedAt : SystemClock.uptimeMillis()) - timeBase;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        BaseCacheStuffer.Proxy proxy = config.getCacheStufferProxy();
        if (proxy != null) {
            proxy.prepareDrawing(danmaku, Looper.myLooper() != Looper.getMainLooper());
        }
        synchronized (items) {
            items.add(new Item(danmaku));
        }
        schedule();
    }

    /** 正在显示或等待显示的弹幕（副本） */
    public List<BaseDanmaku> getCurrentVisibleDanmakus() {
        List<BaseDanmaku> list = new ArrayList<BaseDanmaku>();
        synchronized (items) {
            for (Item item : items) {
                list.add(item.danmaku);
            }
        }
        return list;
    }

    private void schedule() {
        if (!paused) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    /** 主线程每帧一次：报告到时的弹幕，移除滚完的弹幕，重画 */
    private void step() {
        if (paused) {
            return;
        }
        long now = getCurrentTime();
        long duration = config.getScrollDuration();
        List<BaseDanmaku> shown = new ArrayList<BaseDanmaku>();
        List<BaseDanmaku> finished = new ArrayList<BaseDanmaku>();
        boolean more;
        synchronized (items) {
            for (int i = items.size() - 1; i >= 0; i--) {
                Item item = items.get(i);
                if (!item.shown && item.danmaku.time <= now) {
                    item.shown = true;
                    shown.add(0, item.danmaku);
                }
                if (now - item.danmaku.time >= duration) {
                    items.remove(i);
                    finished.add(item.danmaku);
                }
            }
            more = !items.isEmpty();
        }
        timer.currMillisecond = now;
        if (callback != null) {
            callback.updateTimer(timer);
            for (BaseDanmaku danmaku : shown) {
                callback.danmakuShown(danmaku);
            }
        }
        for (BaseDanmaku danmaku : finished) {
            releaseResource(danmaku);
        }
        invalidate();
        if (more) {
            handler.postDelayed(tick, FRAME_MS);
        } else if (!finished.isEmpty() && callback != null) {
            callback.drawingFinished();
        }
    }

    private void releaseResource(BaseDanmaku danmaku) {
        BaseCacheStuffer.Proxy proxy = config.getCacheStufferProxy();
        if (proxy != null) {
            proxy.releaseResource(danmaku);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = getCurrentTime();
        long duration = config.getScrollDuration();
        synchronized (items) {
            for (Item item : items) {
                BaseDanmaku d = item.danmaku;
                if (d.text == null || d.time > now) {
                    continue;
                }
                if (item.layout == null) {
                    item.layout = layout(d);
                }
                float width = item.layout.getWidth() + d.padding * 2;
                float x = getWidth() - (getWidth() + width) * (now - d.time) / duration;
                float y = (getHeight() - item.layout.getHeight()) / 2f;
                canvas.save();
                canvas.translate(x + d.padding, y);
                item.layout.draw(canvas);
                canvas.restore();
            }
        }
    }

    private Layout layout(BaseDanmaku d) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(d.textSize * config.getScaleTextSize());
        paint.setColor(d.textColor);
        if (d.textShadowColor != 0) {
            paint.setShadowLayer(2f, 1f, 1f, d.textShadowColor);
        }
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        if (stuffer == null) {
            stuffer = new SpannedCacheStuffer();
        }
        return stuffer.createLayout(d.text, paint);
    }
}
