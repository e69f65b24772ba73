/*
 * A FrameLayout that returns true from onInterceptTouchEvent, so it takes every touch gesture from
 * its children at ACTION_DOWN and handles it in its own onTouchEvent. It prints a line to standard
 * output each time it intercepts.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CALSelectLayoutViewGroup extends FrameLayout {
    
    public CALSelectLayoutViewGroup(Context context, AttributeSet attrs, int arg){
        super(context,attrs,arg);
    }
    
    public CALSelectLayoutViewGroup(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    
    public CALSelectLayoutViewGroup(CALSelectLayoutActivity ctx){
        super(ctx);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        System.out.println("SelectCoverLinearLayout - onInterceptTouchEvent---------------->>>");

        return true;
    }
}
