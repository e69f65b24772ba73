/*
 * Click handler for the journal template carousel in a JournalViewPagerFragment. A tapped item
 * maps to a template key through its adapter position modulo the key count, so positions past the
 * key count wrap onto the keys. An item already at the snap point makes the hosting activity show
 * that template at once. Any other item is scrolled into place first, and its template opens 200
 * ms later.
 */
package app.journal.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment;
import com.zalrolix.views.ItemClickSupport2;

public final class JournalItemClickListener implements ItemClickSupport2.OnItemClickListener
{
    public final JournalViewPagerFragment fragment;
    
    public JournalItemClickListener(final JournalViewPagerFragment fragment_)
    {
        fragment = fragment_;
    }
    
    @Override
    public final void onItemClicked(final RecyclerView recyclerView, final int position, final View view)
    {
        int centerIndex = -1;
        if ((fragment.templateKeys == null) || (fragment.templateKeys.size() == 0))
        {
            centerIndex = -1;
        }
        else
        {
            // Example: with 4 keys, position 9 gives index 1. The modulo also keeps the index
            // inside the key list.
            centerIndex = position % fragment.templateKeys.size();
        }
        
        // A null or empty key list leaves the index at -1, so the click does nothing.
        if (centerIndex < 0)
        {
            return;
        }
        
        // an item that is already snapped opens at once, any other is scrolled into place first
        final int[] distance =
                fragment.snapHelper.calculateDistanceToFinalSnap(fragment.layoutManager,
                        fragment.layoutManager.findViewByPosition(position));
        
        if ((distance[0] == 0) && (distance[1] == 0))
        {
            ((MDUpsellTemplateActivity) fragment.getActivity())
                    .templateId = fragment.templateKeys.get(centerIndex);
            ((MDUpsellTemplateActivity) fragment.getActivity())
                    .showTemplate(fragment.templateKeys.get(centerIndex));
        }
        else
        {
            fragment.pager.smoothScrollBy(distance[0], distance[1]);
            // Copied into a final local so the delayed Runnable can read it.
            final int innerCenterIndex = centerIndex;
            (view).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The fragment may lose its activity during the 200 ms delay, and writing
                    // templateId on a null activity would throw.
                    if (fragment.getActivity() == null)
                    {
                        return;
                    }
                    ((MDUpsellTemplateActivity) fragment.getActivity()).templateId =
                            fragment.templateKeys.get(innerCenterIndex);
                    ((MDUpsellTemplateActivity) fragment.getActivity())
                            .showTemplate(fragment.templateKeys.get(innerCenterIndex));
                }
            }, 200);
        }
    }
}
