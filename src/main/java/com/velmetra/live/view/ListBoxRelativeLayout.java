/*
 * Tells a listener about every press that lands anywhere in this layout, children included, and
 * still passes each event on through the normal dispatch. The listener is only told and cannot
 * stop the gesture, so children and the layout handle it exactly as they would without it.
 */
package com.velmetra.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 按下时（包括按在子视图上）通知监听器，事件照常往下传，不被拦截。
 */
public class ListBoxRelativeLayout extends RelativeLayout {

    public interface OnTouchDownListener {
        void onPress(MotionEvent ev);
    }

    private OnTouchDownListener onPressListener;

    public ListBoxRelativeLayout(Context context) {
        super(context);
    }

    public ListBoxRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListBoxRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPressListener(OnTouchDownListener listener) {
        onPressListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees each event before any child does, so the listener hears the
        // press even when a child goes on to consume it. The masked action must be ACTION_DOWN, so
        // only the first finger counts; later fingers and moves are ignored.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && onPressListener != null) {
            onPressListener.onPress(ev);
        }
        // The parent's result is returned unchanged, so whether the gesture counts as handled does
        // not depend on the listener.
        return super.dispatchTouchEvent(ev);
    }
}
