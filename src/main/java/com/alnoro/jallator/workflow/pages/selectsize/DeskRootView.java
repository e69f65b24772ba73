/*
 * A frame layout that closes the 8x10 sale tooltip on its activity whenever the layout's size
 * changes, then resets that tooltip's state. The observer it holds must be a
 * SelectSizeActivity.CartItemResetListener; the cast reaches the activity through it.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DeskRootView extends FrameLayout{
    public SizeChangedObserver sizeObserver;

    public DeskRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangedObserver(SizeChangedObserver observer){
        sizeObserver = observer;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(sizeObserver!=null){
            // A different SizeChangedObserver implementation would throw ClassCastException here.
            SelectSizeActivity sizeActivity = ((SelectSizeActivity.CartItemResetListener)sizeObserver).activity;
            if(SelectSizeActivity.isShow8x10Sale() && sizeActivity.tooltipAnchor!=null){
                if(sizeActivity.tooltipWindow !=null && sizeActivity.tooltipWindow.isShowing()){
                    sizeActivity.tooltipWindow.dismiss();
                    // The tooltip state is reset only when a showing tooltip was actually
                    // dismissed.
                    sizeActivity.updateSaleTipState(false);
                }
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public static interface SizeChangedObserver{

    }
}
