package maskpager;

import android.view.View;

import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskViewPagerFragment;

/**
 * Attaches snapping to the template pager, then shows the pager 200 ms later. Without a handler
 * the pager stays hidden.
 */
public final class MaskPagerShowTask implements Runnable {
    public final MaskViewPagerFragment fragment;

    public MaskPagerShowTask(MaskViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.snapHelper != null) {
            fragment.snapHelper.attachToRecyclerView(fragment.templatePager);
        }
        if (fragment.handler != null) {
            fragment.handler.postDelayed(() -> fragment.templatePager.setVisibility(View.VISIBLE), 200);
        }
    }
}
