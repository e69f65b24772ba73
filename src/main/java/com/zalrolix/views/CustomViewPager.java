/*
 * A ViewPager whose swiping can be switched off at runtime. While pagingEnabled is false, it
 * neither intercepts touches from its pages nor consumes its own.
 */
package com.zalrolix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        try {
            // Exceptions thrown by the pager's own touch handling are printed and swallowed, and
            // the event is then reported as unhandled.
            if (this.pagingEnabled && super.onTouchEvent(event)) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
