package com.zalrolix.gallerylib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipe paging is off while scrollLocked is true. Pages can still be changed
 * from code.
 */
public class NoScrollViewPager extends ViewPager {

    public boolean scrollLocked = true;

    public NoScrollViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // If swipe is locked, do not intercept the touch event.
        if (scrollLocked) {
            // Returning false here leaves touches to the child views.
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // If swipe is locked, do not allow touch.
        if (scrollLocked) {
            return false;
        }

        return super.onTouchEvent(event);
    }

}
