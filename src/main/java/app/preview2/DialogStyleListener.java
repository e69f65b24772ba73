/*
 * Recolours an AlertDialog's buttons to the colorPrimary resource once the dialog is shown,
 * reading the colour through the screen that owns the dialog. The kind code decides both which
 * type the owner is cast to and which buttons are tinted. Kind 0 expects MDUpsellTemplateActivity
 * and tints the positive, negative and neutral buttons. Kind 1 expects DynamicFragment and tints
 * the positive button only. Kinds 2 and 3 expect JournalFragment and MaskFragment and tint the
 * positive and negative buttons. Any other kind expects MaskViewPagerFragment and tints all three,
 * so callers must pair each kind with a target of the matching type.
 */
package app.preview2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskViewPagerFragment;

public final class DialogStyleListener implements DialogInterface.OnShowListener {
    /**
     * Kept as Object and cast in onShow according to kind, so a mismatched target and kind throws
     * ClassCastException only when the dialog appears.
     */
    public final Object target;
    public final int kind;
    public final AlertDialog dialog;

    public DialogStyleListener(Object target, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }

    /**
     * Runs once the dialog is on screen, the point at which AlertDialog.getButton can return the
     * dialog's buttons.
     */
    @Override
    public final void onShow(DialogInterface di) {
        switch (kind) {
            case 0: {
                MDUpsellTemplateActivity activity = (MDUpsellTemplateActivity) target;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                break;
            }
            // Only the positive button is tinted for this kind, so any negative or neutral button
            // keeps its default colour.
            case 1: {
                DynamicFragment fragment = (DynamicFragment) target;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                break;
            }
            case 2: {
                JournalFragment fragment = (JournalFragment) target;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                break;
            }
            case 3: {
                MaskFragment fragment = (MaskFragment) target;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                break;
            }
            // Every kind outside 0 to 3, negative values included, lands here and expects a
            // MaskViewPagerFragment.
            default: {
                MaskViewPagerFragment fragment = (MaskViewPagerFragment) target;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                break;
            }
        }
    }
}
