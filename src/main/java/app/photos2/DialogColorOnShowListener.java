/*
 * Show-time handler that tints an AlertDialog's buttons with the app's primary color. An integer
 * kind selects the owning activity's type and which buttons are tinted. The work runs in onShow
 * because AlertDialog creates its buttons only when shown, so getButton would return null before
 * then.
 */
package app.photos2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.zalrolix.fpuk.R;

public final class DialogColorOnShowListener implements DialogInterface.OnShowListener {

    /**
     * 0 and 1 expect a SelectSizeActivity, and any other value expects an
     * UpsellShoppingCartActivity. If the activity does not match the kind, the cast throws
     * ClassCastException.
     */
    public final int kind;

    public final FBYActivity activity;

    public final AlertDialog dialog;

    public DialogColorOnShowListener(FBYActivity fBYActivity, AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.activity = fBYActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        FBYActivity fBYActivity = this.activity;
        AlertDialog alertDialog = this.dialog;
        switch (this.kind) {
            // Kinds 0 and 1 do the same thing: they read the color once and apply it to both the
            // positive and negative buttons.
            case 0:
                SelectSizeActivity selectSizeActivity = (SelectSizeActivity) fBYActivity;
                int color = selectSizeActivity.getResources().getColor(R.color.colorPrimary);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                return;
            case 1:
                SelectSizeActivity selectSizeActivity2 = (SelectSizeActivity) fBYActivity;
                int color2 = selectSizeActivity2.getResources().getColor(R.color.colorPrimary);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color2);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color2);
                return;
            // In this branch only the positive button is tinted, and the color is read through
            // Context.getColor instead of through Resources.
            default:
                UpsellShoppingCartActivity upsellShoppingCartActivity = (UpsellShoppingCartActivity) fBYActivity;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(upsellShoppingCartActivity.getColor(R.color.colorPrimary));
                return;
        }
    }
}
