/*
 * Wraps a ViewPager so that page swiping can be switched off. While pagingEnabled is false, both
 * touch hooks return false without calling the pager, so swipes neither turn pages nor are taken
 * from child views.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CALCustomViewPager extends ViewPager {
	 /**
	  * Starts true. It is read on every touch event and changed through setPagingEnabled or a
	  * direct write.
	  */
	 public boolean pagingEnabled = true;

	    public CALCustomViewPager(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    @Override
	    public final boolean onInterceptTouchEvent(MotionEvent event) {
	        return this.pagingEnabled && super.onInterceptTouchEvent(event);
	    }

	    @Override
	    @SuppressLint("ClickableViewAccessibility")
	    public final boolean onTouchEvent(MotionEvent event) {
	        return this.pagingEnabled && super.onTouchEvent(event);
	    }

	    public void setPagingEnabled(boolean enabled) {
	        this.pagingEnabled = enabled;
	    }
}
