/*
 * Keeps the two-page mug preview of a JournalFragment in step with the selected page. Page 0 puts
 * the highlight box on the front layout and clears the back; page 1 does the reverse, and any
 * other index leaves both unchanged. It then looks through the pager's children for the
 * JournalView whose tag parses to the selected index and refreshes only that view.
 */
package app.journal.ui;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;

public final class JournalPageChangeListener implements ViewPager.OnPageChangeListener
{
    
    public final JournalFragment fragment;
    
    public JournalPageChangeListener(final JournalFragment journalFragment_)
    {
        fragment = journalFragment_;
    }
    
    @Override
    public final void onPageSelected(final int index)
    {
        if (index != 0)
        {
            if (index == 1)
            {
                fragment.frontMugLayout.setBackground(null);
                fragment.backMugLayout.setBackgroundResource(R.drawable.sylenia_fontcolor_box);
                
            }
        }
        else
        {
            fragment.frontMugLayout.setBackgroundResource(R.drawable.sylenia_fontcolor_box);
            fragment.backMugLayout.setBackground(null);
        }
        
        try
        {
            // Only children the ViewPager currently holds are searched, so a page that has not
            // been created yet is not refreshed. A failed cast, a missing view or a tag that does
            // not parse ends the search through the catch below.
            for (int i = 0; i < fragment.viewPager.getChildCount(); i++)
            {
                final RelativeLayout photoviewLayout = (RelativeLayout) ((ViewGroup) fragment.viewPager.getChildAt(i))
                        .findViewById(R.id.photo_view_layout);
                final JournalView photoMaskDialog = (JournalView) photoviewLayout.getChildAt(0);
                
                if (photoMaskDialog.getTag() != null)
                {
                    final int tag = Integer.parseInt(photoMaskDialog.getTag().toString());
                    if (tag == index)
                    {
                        photoMaskDialog.refreshPhoto(false, null);
                        // Stops at the first matching view.
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public final void onPageScrollStateChanged(final int state)
    {
    }
    
    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
    {
    }
}
