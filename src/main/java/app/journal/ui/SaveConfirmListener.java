/*
 * Dialog button handler that opens the text edit page in the hosting upsell activity. It passes
 * the JournalFragment's current pager page and template, then closes the dialog.
 */
package app.journal.ui;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;

public final class SaveConfirmListener implements DialogInterface.OnClickListener
{
    
    public final JournalFragment fragment;
    
    public SaveConfirmListener(final JournalFragment journalFragment_)
    {
        fragment = journalFragment_;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        ((MDUpsellTemplateActivity) fragment.getActivity())
                .showTextEditPage(fragment.viewPager.getCurrentItem(), fragment.templateId);
        // The dismiss comes after the navigation call, so the dialog closes only once the new page
        // has been requested.
        dialog.dismiss();
    }
}
