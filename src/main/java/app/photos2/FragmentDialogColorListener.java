/*
 * Show-time handler that tints an AlertDialog's buttons with the primary color. Kind selects both
 * the owner's type and which of the positive, negative and neutral buttons are tinted. It runs in
 * onShow because getButton returns null until the dialog has been shown.
 */
package app.photos2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment;

public final class FragmentDialogColorListener implements DialogInterface.OnShowListener {

    /**
     * 0 expects SelectSizeActivity, 1 JournalViewPagerFragment, 2 DrariNoFragment, and any other
     * value NordeVioFragment. A mismatched owner throws ClassCastException.
     */
    public final int kind;

    public final Object owner;

    public final AlertDialog dialog;

    public FragmentDialogColorListener(Object obj, AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Object obj = this.owner;
        AlertDialog alertDialog = this.dialog;
        switch (this.kind) {
            // This case tints the positive and negative buttons only, using one color lookup for
            // both.
            case 0:
                SelectSizeActivity selectSizeActivity = (SelectSizeActivity) obj;
                int color = selectSizeActivity.getResources().getColor(R.color.colorPrimary);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                return;
            // This case tints all three buttons, reading the color once per button from the
            // fragment's resources.
            case 1:
                JournalViewPagerFragment journalViewPagerFragment = (JournalViewPagerFragment) obj;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(journalViewPagerFragment.getResources().getColor(R.color.colorPrimary));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(journalViewPagerFragment.getResources().getColor(R.color.colorPrimary));
                // Only the journal and pop socket cases tint the neutral button.
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(journalViewPagerFragment.getResources().getColor(R.color.colorPrimary));
                return;
            // Only the positive button is tinted for this owner.
            case 2:
                DrariNoFragment drariNoFragment = (DrariNoFragment) obj;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(drariNoFragment.getResources().getColor(R.color.colorPrimary));
                return;
            // This case tints all three buttons. Unlike the other branches, it uses the
            // two-argument getColor with a null theme.
            default:
                NordeVioFragment nordeVioFragment = (NordeVioFragment) obj;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(nordeVioFragment.getResources().getColor(R.color.colorPrimary, null));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(nordeVioFragment.getResources().getColor(R.color.colorPrimary, null));
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(nordeVioFragment.getResources().getColor(R.color.colorPrimary, null));
                return;
        }
    }
}
