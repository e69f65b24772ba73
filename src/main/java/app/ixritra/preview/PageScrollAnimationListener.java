/*
 * Keeps the preview fragment in step with a page-scroll animation by writing straight into its
 * public fields. On start it marks the fragment as animating, shows its blank layer and flags each
 * page view that exists as not loaded. On end it finishes the pending layout, clears the animating
 * flag and flags the page views as loaded again. Repeats change nothing.
 */
package app.ixritra.preview;

import android.os.Message;
import android.view.animation.Animation;

import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.preview.CALIxriTraPreviewFragment;

import app.log.Logger;

public final class PageScrollAnimationListener implements Animation.AnimationListener {
    public final CALIxriTraPreviewFragment fragment;

    public PageScrollAnimationListener(CALIxriTraPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Logger.d("CALIxriTraPreviewFragment", "pageScrollAnimator--->onAnimationEnd");
        Message.obtain(fragment.uiHandler, 1001, fragment.lastScrollDirection, 0);
        // This runs while isAnimating is still true, so the scroll-end handling still sees the
        // animation as active.
        CALIxriTraPreviewFragment.completePendingLayout(fragment);
        fragment.isAnimating = false;
        // Either page view may be null, and a missing side is simply skipped, here and in the
        // start handler.
        CALPageView scrollFragment = fragment.leftPageView;
        if (scrollFragment != null) {
            scrollFragment.isLoaded = true;
        }
        scrollFragment = fragment.rightPageView;
        if (scrollFragment != null) {
            scrollFragment.isLoaded = true;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        fragment.isAnimating = true;
        CALIxriTraPreviewFragment.setBlankLayerVisible(fragment, true);
        CALPageView scrollFragment = fragment.leftPageView;
        if (scrollFragment != null) {
            scrollFragment.isLoaded = false;
        }
        scrollFragment = fragment.rightPageView;
        if (scrollFragment != null) {
            scrollFragment.isLoaded = false;
        }
    }
}
