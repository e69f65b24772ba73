/*
 * Show-time handler that colors an AlertDialog's positive and negative buttons with the primary
 * color. The resources come from an owner whose type depends on kind. The work happens in onShow
 * because the dialog's buttons exist only once it is shown.
 */
package app.photos2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;

public final class EditMessageDialogColorListener implements DialogInterface.OnShowListener {

    /**
     * 0 means the owner is a SelectSizeActivity, and every other value treats it as an
     * EditMessageFragment. A wrong owner type throws ClassCastException at the cast.
     */
    public final int kind;

    public final Object owner;

    public final AlertDialog dialog;

    public EditMessageDialogColorListener(Object obj, AlertDialog alertDialog, int kind) {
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
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                return;
            default:
                // The color is looked up separately for each button, and both buttons receive the
                // same value.
                EditMessageFragment editMessageFragment = (EditMessageFragment) obj;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(editMessageFragment.getResources().getColor(R.color.colorPrimary));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(editMessageFragment.getResources().getColor(R.color.colorPrimary));
                return;
        }
    }
}
