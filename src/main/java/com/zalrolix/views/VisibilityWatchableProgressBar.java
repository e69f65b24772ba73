/*
 * Progress bar that passes each visibility change to one optional listener after the normal
 * handling.
 */
package com.zalrolix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

public class VisibilityWatchableProgressBar extends ProgressBar {

    public VisibilityListener listener;

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public VisibilityWatchableProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisibilityWatchableProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // This callback also fires when an ancestor's visibility changes, and only the visibility
        // value is passed on.
        super.onVisibilityChanged(changedView, visibility);
        if (listener != null) {
            listener.onVisibilityChange(visibility);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications.
     */
    public void setVisibilityChangeListener(VisibilityListener listener) {
        this.listener = listener;
    }
}
