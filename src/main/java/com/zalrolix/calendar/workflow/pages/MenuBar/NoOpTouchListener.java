/*
 * Ignores touches and returns false, so events stay unconsumed; setEnable installs it on disabled
 * menu buttons.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener
        implements View.OnTouchListener
{
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }
}
