/*
 * Runnable that sets the curl view's margins from the given left and right values and the rect's
 * top and bottom, then shows the view. After 300 ms it runs a follow-up task built from the
 * fragment on the real view layer.
 */
package app.click2;

import android.graphics.RectF;

import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment;

public final class FadeAnimationRunnable implements Runnable {
    public final CALIxriTraFragment ixriTraFragment;
    public final float left;
    public final RectF rect;
    public final float right;

    public FadeAnimationRunnable(CALIxriTraFragment ixriTraFragment, float left, RectF rect, float right) {
        this.ixriTraFragment = ixriTraFragment;
        this.left = left;
        this.rect = rect;
        this.right = right;
    }

    @Override
    public void run() {
        ixriTraFragment.m_curlView.setMargins(left, rect.top, right, rect.bottom);
        ixriTraFragment.showCurlView(true);
        ixriTraFragment.m_realViewLayer.postDelayed(new androidx.activity.g_2(ixriTraFragment, 15), 300L);
    }
}
