/*
 * Waits until the home background view is laid out larger than one pixel in each direction. It
 * then fits the background to that size once and unregisters itself from the root layout's
 * observer, so later layouts do not refit it.
 */
package app.drawer;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.alnoro.jallator.workflow.pages.home.HomeFragment;

public final class HomeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final HomeFragment fragment;

    public HomeLayoutListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        if (fragment.homeBackgroundView.getWidth() > 1 && fragment.homeBackgroundView.getHeight() > 1) {
            fragment.fitBackgroundToView(fragment.homeBackgroundView, fragment.homeBackgroundView.getWidth(), fragment.homeBackgroundView.getHeight());
            fragment.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
