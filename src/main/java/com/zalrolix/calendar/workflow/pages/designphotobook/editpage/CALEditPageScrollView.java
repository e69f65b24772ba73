/*
 * A NestedScrollView whose scrolling stays off until setShouldScroll(true) is called. While
 * shouldScroll is false, it neither intercepts nor consumes touches and returns false, leaving
 * them to other views.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

public class CALEditPageScrollView extends NestedScrollView {
/**
 * Starts false, so a freshly inflated view does not scroll.
 */
public boolean shouldScroll = false;
    public CALEditPageScrollView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.shouldScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!this.shouldScroll) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setShouldScroll(boolean enabled) {
        this.shouldScroll = enabled;
    }

}
