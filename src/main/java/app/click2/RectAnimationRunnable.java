package app.click2;

import android.graphics.RectF;

import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment;

public final class RectAnimationRunnable implements Runnable {
    public final CALIxriTraFragment.RectAnimationListener listener;
    public final float left;
    public final RectF rect;
    public final float right;

    public RectAnimationRunnable(CALIxriTraFragment.RectAnimationListener listener, float left, RectF rect, float right) {
        this.listener = listener;
        this.left = left;
        this.rect = rect;
        this.right = right;
    }

    @Override
    public void run() {
        // Only top and bottom are taken from rect. Left and right use the values captured at
        // construction.
        listener.ixriTraFragment.curlView.setRect(left, rect.top, right, rect.bottom);
        listener.ixriTraFragment.showCurlView(true);
        // The next step runs 300 ms after the curl view is made visible, posted on the real view
        // layer.
        listener.ixriTraFragment.realViewLayer.postDelayed(new androidx.activity.l_2(listener, 17), 300L);
    }
}
