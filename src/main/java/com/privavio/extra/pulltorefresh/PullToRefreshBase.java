/*
 * Stacks a hidden header tip, the subclass's scrollable view and a hidden footer tip in one
 * vertical layout, and turns a drag past an edge of that view into a refresh. A gesture is claimed
 * only once it passes the touch slop in a direction the current mode allows and the subclass
 * reports the view at that edge. onInterceptTouchEvent then takes the gesture from the child, and
 * onTouchEvent grows the matching tip by half the finger distance. Letting go with the tip at
 * least tipHeight tall calls startRefresh, which pins the tip and calls the listener; refreshing
 * then blocks new pulls until onRefreshComplete collapses both tips.
 */
package com.privavio.extra.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉/上拉刷新容器：竖直排列 头部提示、可刷新的视图、底部提示。
 * 可刷新的视图已在顶部时下拉（或已在底部时上拉）超过提示高度并松手，即开始刷新并通知监听器；
 * 刷新中提示一直显示，直到 onRefreshComplete。
 * 未调用 setMode 时：OnRefreshListener 为下拉刷新，OnRefreshListener2 为上拉加载。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** 下拉（从列表顶部） */
        PULL_FROM_START,
        /** 上拉（从列表底部） */
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 拖动距离按一半计，手感更重 */
    private static final float FRICTION = 2f;

    protected final T mRefreshableView;
    private final TextView header;
    private final TextView footer;
    private final int tipHeight;
    private final int touchSlop;

    private Mode mode;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private float initialY;
    /** 正在拖动的方向，null 表示未拖动 */
    private Mode dragging;
    private boolean refreshing;
    /** 头尾提示和可刷新的视图已加入 */
    private boolean built;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 48dp in pixels, e.g. 96px at density 2. A tip must reach this height to count as a
        // release, and it stays at this height while refreshing.
        tipHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = createTip(context);
        footer = createTip(context);
        // Called from this constructor before any subclass field initialisers run, so
        // createRefreshableView must not depend on subclass fields.
        mRefreshableView = createRefreshableView(context);
        // Tips start at height 0, so they are hidden. The refreshable view has weight 1 and takes
        // whatever height the tips leave.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Set only after the three views above are added. Those three go to this layout, and every
        // later child goes through the redirect in addView.
        built = true;
    }

    /** XML 中写在容器下的内容放进可刷新的视图（如 ScrollView 的内容） */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // When the refreshable view is not a ViewGroup, extra children are added to this layout
        // itself, after the footer.
        if (built && mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    private static TextView createTip(Context context) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(Color.parseColor("#ff999999"));
        tip.setTextSize(14);
        return tip;
    }

    protected abstract T createRefreshableView(Context context);

    /** 可刷新的视图已滚到顶部 */
    protected abstract boolean isReadyForPullStart();

    /** 可刷新的视图已滚到底部 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        if (mode != null) {
            return mode;
        }
        // Without setMode, the listener kind picks the direction: OnRefreshListener2 allows
        // pull-up only, and anything else allows pull-down only.
        return onRefreshListener2 != null ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        // Only one listener kind is held at a time. Passing null clears both, and with no listener
        // no pull ever starts.
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** 结束刷新，收起提示；没在刷新时也可调用 */
    public void onRefreshComplete() {
        refreshing = false;
        dragging = null;
        setTip(header, 0, null);
        setTip(footer, 0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == null) {
                    // Retried on every move until a direction is found; after that, the remaining
                    // events of the gesture come to onTouchEvent.
                    dragging = pullDirection(ev.getY() - initialY);
                }
                break;
        }
        return dragging != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子视图没接住按下事件（如空列表），由这里接着看是否拖动
                initialY = ev.getY();
                dragging = null;
                // Returning true makes this layout receive the rest of the gesture. It declines
                // while refreshing or when no listener is set.
                return !refreshing && hasListener();
            case MotionEvent.ACTION_MOVE:
                if (dragging == null) {
                    dragging = pullDirection(ev.getY() - initialY);
                }
                if (dragging != null) {
                    // E.g. a 200px drag gives 100px, which with tipHeight 96 shows the release
                    // text; a 180px drag gives 90px and shows the pull text.
                    int distance = (int) (Math.abs(ev.getY() - initialY) / FRICTION);
                    boolean release = distance >= tipHeight;
                    if (dragging == Mode.PULL_FROM_START) {
                        setTip(header, distance, release ? "松开刷新" : "下拉刷新");
                    } else {
                        setTip(footer, distance, release ? "松开加载" : "上拉加载更多");
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != null) {
                    Mode pulled = dragging;
                    // Decided from the final finger position, not from the last move. A cancelled
                    // gesture never refreshes.
                    boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(ev.getY() - initialY) / FRICTION >= tipHeight;
                    dragging = null;
                    if (release) {
                        startRefresh(pulled);
                    } else {
                        // A short pull only collapses the tip; refreshing was never set, because
                        // pullDirection refuses to start while refreshing.
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /** 按拖动方向判断能否开始拉动，能则返回方向 */
    private Mode pullDirection(float dy) {
        // E.g. with a touch slop of 16, a 10px move returns null and the next move is checked
        // again.
        if (refreshing || !hasListener() || Math.abs(dy) <= touchSlop) {
            return null;
        }
        Mode allowed = getMode();
        // The drag must match both the allowed mode and the subclass's edge check: down only at
        // the top, up only at the bottom.
        if (dy > 0 && allowed == Mode.PULL_FROM_START && isReadyForPullStart()) {
            return Mode.PULL_FROM_START;
        }
        if (dy < 0 && allowed == Mode.PULL_FROM_END && isReadyForPullEnd()) {
            return Mode.PULL_FROM_END;
        }
        return null;
    }

    private boolean hasListener() {
        return onRefreshListener != null || onRefreshListener2 != null;
    }

    private void startRefresh(Mode pulled) {
        refreshing = true;
        if (pulled == Mode.PULL_FROM_START) {
            setTip(header, tipHeight, "正在刷新...");
        } else {
            setTip(footer, tipHeight, "正在加载...");
        }
        // OnRefreshListener hears about both directions through onRefresh; only OnRefreshListener2
        // tells them apart. The listener is called synchronously from the touch event.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pulled == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private static void setTip(TextView tip, int height, String text) {
        tip.setText(text);
        LayoutParams lp = (LayoutParams) tip.getLayoutParams();
        // A relayout happens only when the height changes. The text is replaced on every call, and
        // null clears it.
        if (lp.height != height) {
            lp.height = height;
            tip.setLayoutParams(lp);
        }
    }
}
