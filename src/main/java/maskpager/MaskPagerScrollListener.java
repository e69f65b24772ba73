/*
 * Listens on the fragment's template pager and asks the snap helper only when scrolling stops, so
 * currentPosition stays unchanged during drags and flings.
 */
package maskpager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskViewPagerFragment;

/**
 * Once the template pager comes to rest, the snapped cell's adapter position becomes the
 * fragment's current position.
 */
public final class MaskPagerScrollListener extends RecyclerView.OnScrollListener {
    public final MaskViewPagerFragment fragment;

    public MaskPagerScrollListener(MaskViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The snapped child is found through the fragment's layout manager, and its adapter
            // position, not its child index, is stored.
            View centerView = fragment.snapHelper.findSnapView(fragment.layoutManager);
            fragment.currentPosition = fragment.templatePager.getChildAdapterPosition(centerView);
        }
    }
}
