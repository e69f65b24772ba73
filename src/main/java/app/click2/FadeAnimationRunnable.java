package app.click2;

import android.graphics.RectF;

import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment;

public final class FadeAnimationRunnable implements Runnable {
    public final CALIxriTraFragment.FadeAnimationListener listener;
    public final float left;
    public final RectF rect;
    public final float right;

    public FadeAnimationRunnable(CALIxriTraFragment.FadeAnimationListener listener, float left, RectF rect, float right) {
        this.listener = listener;
        this.left = left;
        this.rect = rect;
        this.right = right;
    }

    @Override
    public void run() {
        // The horizontal bounds come from the stored left and right. The vertical bounds come from
        // rect.
        listener.ixriTraFragment.curlView.setRect(left, rect.top, right, rect.bottom);
        listener.ixriTraFragment.showCurlView(true);
        // The follow-up step is posted 300 ms later on the real view layer, after the curl view is
        // shown.
        listener.ixriTraFragment.realViewLayer.postDelayed(new androidx.activity.g_2(listener, 15), 300L);
    }
}
