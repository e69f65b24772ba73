/*
 * A FrameLayout that reports each size change to one optional observer, handing it the new and old
 * width and height as received.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CALDeskRootView extends FrameLayout {
    public SizeChangedObserver sizeChangedObserver;

    public CALDeskRootView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    @Override
    public final void onSizeChanged(int i, int j, int k, int l) {
        // The observer runs before the framework's own handling; only one can be set, and setting
        // another replaces it.
        if (sizeChangedObserver != null) {
            sizeChangedObserver.onSizeChanged(i, j, k, l);
        }
        super.onSizeChanged(i, j, k, l);
    }

    public void setSizeChangedObserver(SizeChangedObserver sizechangedobserver) {
        sizeChangedObserver = sizechangedobserver;
    }

    public interface SizeChangedObserver {
        void onSizeChanged(int i, int j, int k, int l);
    }
}
