/*
 * Runnable that calls setupPager on its DynamicViewPagerFragment when run. The mode 0 branch and
 * the default branch do the same thing, so the mode passed to the constructor does not change the
 * outcome.
 */
package app.galnovio;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment;

public final class FragmentRefreshRunnable implements Runnable {
    public final int mode;
    public final DynamicViewPagerFragment fragment;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DynamicViewPagerFragment viewPagerFragment = fragment;
                int i = DynamicViewPagerFragment.INITIAL_POSITION;
                viewPagerFragment.setupPager();
                return;
            default:
                viewPagerFragment = fragment;
                i = DynamicViewPagerFragment.INITIAL_POSITION;
                viewPagerFragment.setupPager();
                return;
        }
    }

    public FragmentRefreshRunnable(DynamicViewPagerFragment dynamicViewPagerFragment, int i) {
        mode = i;
        fragment = dynamicViewPagerFragment;
    }
}
