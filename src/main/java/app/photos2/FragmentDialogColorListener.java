package app.photos2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment;

/**
 * Tints dialog buttons in the primary colour once shown; kind selects the owner's type, so the
 * owner must match it or the cast throws.
 */
public final class FragmentDialogColorListener implements DialogInterface.OnShowListener {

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
            case 0:
                SelectSizeActivity selectSizeActivity = (SelectSizeActivity) obj;
                int color = selectSizeActivity.getResources().getColor(R.color.colorPrimary);
                // -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
                alertDialog.getButton(-1).setTextColor(color);
                alertDialog.getButton(-2).setTextColor(color);
                return;
            case 1:
                JournalViewPagerFragment journalViewPagerFragment = (JournalViewPagerFragment) obj;
                alertDialog.getButton(-1).setTextColor(journalViewPagerFragment.getResources().getColor(R.color.colorPrimary));
                alertDialog.getButton(-2).setTextColor(journalViewPagerFragment.getResources().getColor(R.color.colorPrimary));
                // -3 is BUTTON_NEUTRAL; only the journal and pop socket cases tint it.
                alertDialog.getButton(-3).setTextColor(journalViewPagerFragment.getResources().getColor(R.color.colorPrimary));
                return;
            case 2:
                DrariNoFragment drariNoFragment = (DrariNoFragment) obj;
                // Only the positive button is tinted for this owner.
                alertDialog.getButton(-1).setTextColor(drariNoFragment.getResources().getColor(R.color.colorPrimary));
                return;
            default:
                NordeVioFragment nordeVioFragment = (NordeVioFragment) obj;
                // Passing null as the theme resolves the colour without theme attributes.
                alertDialog.getButton(-1).setTextColor(nordeVioFragment.getResources().getColor(R.color.colorPrimary, null));
                alertDialog.getButton(-2).setTextColor(nordeVioFragment.getResources().getColor(R.color.colorPrimary, null));
                alertDialog.getButton(-3).setTextColor(nordeVioFragment.getResources().getColor(R.color.colorPrimary, null));
                return;
        }
    }
}
