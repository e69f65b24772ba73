/*
 * Watches the layout passes of a JournalTextEditFragment to tell whether the soft keyboard is
 * open. While the keyboard is open, the text options panel is hidden and the scroll view moves to
 * the first slot of the current template. When the keyboard closes, the panel shows again.
 */
package app.journal.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import app.display.ScreenUtils;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalTextEditFragment;
import journal.JournalSlot;
import journal.TemplateRegistry;

import java.util.ArrayList;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    
    public final JournalTextEditFragment fragment;
    
    public KeyboardVisibilityListener(final JournalTextEditFragment fragment_)
    {
        fragment = fragment_;
    }
    
    @Override
    public final void onGlobalLayout()
    {
        final Rect r = new Rect();
        
        fragment.rootView.getWindowVisibleDisplayFrame(r);
        
        // a large height difference means the soft keyboard is shown
        final int heightDiff = fragment.rootView.getRootView().getHeight() - (r.bottom - r.top);
        // The threshold is 100 dp in pixels. Example: a root height of 2000 px with a visible
        // frame of 1200 px gives 800, which is above the 300 px threshold at density 3.
        if (heightDiff > ScreenUtils.dipToPixels(fragment.getActivity(), 100))
        {
            fragment.scrollView.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    try
                    {
                        final JournalSlot template = TemplateRegistry.getTemplate(fragment.templateId);
                        final ArrayList<BaseTemplateSlot> slots = template.slots;
                        
                        if (slots != null && slots.size() > 0)
                        {
                            final BaseTemplateSlot slot = slots.get(0);
                            // The slot's y is a fraction of the front layout's height. Example: y
                            // 0.25 with a height of 1600 px gives a scroll target of 400.
                            fragment.slotIndex = (int) (slot.y * fragment.frontLayout.getHeight());
                        }
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                    // This also runs after a failed lookup, and then scrolls to whatever slotIndex
                    // held before.
                    fragment.scrollView.smoothScrollTo(0, fragment.slotIndex);
                }
            });
            fragment.textOptionsLayout.setVisibility(View.GONE);
        }
        else
        {
            fragment.textOptionsLayout.setVisibility(View.VISIBLE);
        }
    }
}
