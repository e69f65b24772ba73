/*
 * Colours an AlertDialog's action buttons with the app's primary colour once the dialog is shown,
 * taking the colour from the resources of the screen that owns the dialog. The variant code given
 * at construction tells onShow how to cast target: 0 to 4 each name one screen type, and any other
 * value is treated as the journal text editor. Variants 0 to 3 colour both the positive and
 * negative buttons, while the two text-editing fragments colour only the positive one.
 */
package app.drawer;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.home.PreUpsellSaveOrderDialog;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalTextEditFragment;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    /**
     * Screen whose resources supply the colour; its real type must match variant, or the cast in
     * onShow throws ClassCastException.
     */
    public final Object target;
    public final int variant;
    public final AlertDialog dialog;

    public DialogShowListener(Object target, AlertDialog dialog, int variant) {
        this.variant = variant;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // AlertDialog.getButton returns null until the dialog has been created, so the colouring
        // runs in this show callback and not while the dialog is being built.
        switch (variant) {
            case 0: {
                PreUpsellSaveOrderDialog dialog = (PreUpsellSaveOrderDialog)target;
                // The save-order dialog may have no activity attached; in that case both buttons
                // keep their default colour.
                if (dialog.activity != null) {
                    this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dialog.activity.getResources().getColor(R.color.colorPrimary));
                    this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(dialog.activity.getResources().getColor(R.color.colorPrimary));
                }
                return;
            }
            case 1: {
                SelectSizeActivity activity = (SelectSizeActivity)target;
                AlertDialog dialog = this.dialog;
                int color = activity.getResources().getColor(R.color.colorPrimary);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                return;
            }
            case 2: {
                CALCalendarSizeActivity calendarSizeActivity = (CALCalendarSizeActivity)target;
                AlertDialog dialog = this.dialog;
                int color = calendarSizeActivity.getResources().getColor(R.color.colorPrimary);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                return;
            }
            case 3: {
                MDUpsellActivity upsellActivity = (MDUpsellActivity)target;
                AlertDialog dialog = this.dialog;
                int color = upsellActivity.getResources().getColor(R.color.colorPrimary);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                return;
            }
            case 4: {
                // Fragment.getResources needs the fragment to be attached, so this variant only
                // works while the editing fragment is still on screen.
                EditMessageFragment messageFragment = (EditMessageFragment)target;
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(messageFragment.getResources().getColor(R.color.colorPrimary));
                return;
            }
            // Catch-all branch: any variant above 4, or any negative value, ends up here, so a
            // wrong code fails as a cast to JournalTextEditFragment.
            default: {
                JournalTextEditFragment journalFragment = (JournalTextEditFragment)target;
                AlertDialog dialog = this.dialog;
                int color = journalFragment.getResources().getColor(R.color.colorPrimary);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                return;
            }
        }
    }
}
