package maskpager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskViewPagerFragment;

/**
 * A tap on a mask template: a snapped cell opens its template at once, any other cell is scrolled
 * into place first and opens 200 ms later. Positions wrap by the number of template keys.
 */
public final class MaskTemplateClickListener implements ItemClickSupport.OnItemClickListener {
    public final MaskViewPagerFragment fragment;

    public MaskTemplateClickListener(MaskViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClicked(RecyclerView recyclerView, int position, View view) {
        if (fragment.maskKeys == null || fragment.maskKeys.isEmpty()) {
            return;
        }
        final String key = fragment.maskKeys.get(position % fragment.maskKeys.size());
        int[] distance = fragment.snapHelper.calculateDistanceToFinalSnap(fragment.layoutManager,
                fragment.layoutManager.findViewByPosition(position));
        if (distance[0] == 0 && distance[1] == 0) {
            openTemplate(key);
        } else {
            fragment.templatePager.smoothScrollBy(distance[0], distance[1]);
            view.postDelayed(() -> openTemplate(key), 200);
        }
    }

    private void openTemplate(String key) {
        MDUpsellTemplateActivity activity = (MDUpsellTemplateActivity) fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.templateId = key;
        activity.showTemplate(key);
    }
}
