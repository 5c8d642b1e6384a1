/*
 * Pull-to-refresh layout that stops intercepting a gesture for good once it has moved sideways
 * farther than the system touch slop, so horizontal swipes inside it are not taken as refresh
 * pulls.
 */
package com.melrivik.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

//垂直下滑刷新，忽略其他滑动的父容器
public class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Minimum movement, in pixels, before a gesture counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private boolean interceptLocked;//是否get事件时被锁定，不响应事件

    public OnlyVerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture records its start x and clears the lock.
                downX = ev.getX();
                interceptLocked = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float xDiff = Math.abs(ev.getX() - downX);
                // Once locked, the rest of the gesture is never intercepted, even if the finger
                // returns near the start. With a slop of 16 px, moving from x=100 to x=120 locks
                // it.
                if (interceptLocked || xDiff > touchSlop) {
                    // 如果X轴位移大于最小位移量，返回false，让父控件及祖宗控件处理
                    interceptLocked = true;
                    return false;
                }
                break;

            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
