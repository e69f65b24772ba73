/*
 * Gallery that ignores flings and scrolls 1.5 times as far as the finger drags, so movement stays
 * controlled item by item. A tap left or right of the middle child steps one item, the same as a
 * D-pad key.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class OneItemGallery extends Gallery {
    public OneItemGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OneItemGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Returning false without calling super means a fling never starts momentum scrolling.
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // For example, a 20 px drag scrolls 30 px horizontally; vertical distance is passed
        // through unchanged.
        return super.onScroll(e1, e2, distanceX * (float)1.5, distanceY);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e)
    {

        try {
            // Child 1 is taken as the centred item. With fewer than two children the view is null,
            // the exception is caught, and the tap goes to the default handling.
            View view = getChildAt(1);
            Rect r = new Rect(0, 0, view.getWidth(), view.getHeight());
            getChildVisibleRect(view, r, null);
            // Only taps outside the centre child's horizontal bounds step the gallery; taps on it
            // fall through to super.
            if (e.getX() > view.getX() + view.getWidth()) {
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                return true;
            } else if (e.getX() < view.getX()) {
                onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                return true;
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return super.onSingleTapUp(e);
    }
}
