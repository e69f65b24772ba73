/*
 * Runnable that applies the left and right margins plus the rect's top and bottom to the curl
 * view, then shows it. After 300 ms it runs a follow-up task built from the fragment on the real
 * view layer.
 */
package app.click2;

import android.graphics.RectF;

import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment;

public final class RectAnimationRunnable implements Runnable {
    public final CALIxriTraFragment ixriTraFragment;
    public final float left;
    public final RectF rect;
    public final float right;

    public RectAnimationRunnable(CALIxriTraFragment ixriTraFragment, float left, RectF rect, float right) {
        this.ixriTraFragment = ixriTraFragment;
        this.left = left;
        this.rect = rect;
        this.right = right;
    }

    @Override
    public void run() {
        ixriTraFragment.m_curlView.setMargins(left, rect.top, right, rect.bottom);
        ixriTraFragment.showCurlView(true);
        ixriTraFragment.m_realViewLayer.postDelayed(new androidx.activity.l_2(ixriTraFragment, 17), 300L);
    }
}
