/*
 * A sliding drawer whose measured size wraps its handle and content instead of taking all the
 * space it is offered, so it can sit inside a layout with a bounded height.
 */
package com.alnoro.jallator.workflow.pages.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class WrapHeightSlidingDrawer extends SlidingDrawer {

    public WrapHeightSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if(widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            View handle = getHandle();
            View content = getContent();

            measureChild(handle, widthMeasureSpec, heightMeasureSpec);

            // Handle and content are stacked vertically, so the content gets the height left after
            // the handle: with an AT_MOST 800 spec and a 60 handle, content is measured against
            // 740, and a 300 content makes the drawer 360 tall.
            heightSize -= handle.getMeasuredHeight();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
            content.measure(widthMeasureSpec, heightMeasureSpec);

            heightSize = handle.getMeasuredHeight() + content.getMeasuredHeight();
            widthSize = content.getMeasuredWidth();
            int widthSizeHandle = handle.getMeasuredWidth();
            widthSize = widthSizeHandle > widthSize ? widthSizeHandle : widthSize;

            setMeasuredDimension(widthSize, heightSize);
        }
    }
}
