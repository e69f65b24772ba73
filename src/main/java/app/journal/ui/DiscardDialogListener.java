/*
 * Dialog button handler for a JournalFragment that closes the dialog and then calls the fragment's
 * addToOrder.
 */
package app.journal.ui;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;

public final class DiscardDialogListener implements DialogInterface.OnClickListener
{
    
    public final JournalFragment fragment;
    
    public DiscardDialogListener(final JournalFragment journalFragment_)
    {
        fragment = journalFragment_;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
        // Runs after dismiss, so the fragment's step starts with the dialog already closed.
        fragment.addToOrder();
    }
}
