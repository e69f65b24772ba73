/*
 * Show-time handler that gives an AlertDialog's buttons the primary color. Kind selects the
 * owner's type from five choices and decides whether the negative button is tinted as well as the
 * positive one. It runs in onShow because AlertDialog buttons are created only on show.
 */
package app.photos2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskTextEditFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;

public final class MaskDialogColorListener implements DialogInterface.OnShowListener {

    /**
     * 0 means SelectSizeActivity, 1 MDUpsellTemplateActivity, 2 MaskFragment and 3
     * MaskTextEditFragment; anything else means McMaskView. Casting a mismatched owner throws
     * ClassCastException.
     */
    public final int kind;

    public final Object owner;

    public final AlertDialog dialog;

    public MaskDialogColorListener(Object obj, AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Object obj = this.owner;
        AlertDialog alertDialog = this.dialog;
        switch (this.kind) {
            // The positive and negative buttons share one color lookup from the activity's
            // resources.
            case 0:
                SelectSizeActivity selectSizeActivity = (SelectSizeActivity) obj;
                int color = selectSizeActivity.getResources().getColor(R.color.colorPrimary);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                return;
            // From here on, each button reads the color through the owner's resources separately,
            // though the value is the same.
            case 1:
                MDUpsellTemplateActivity mDUpsellTemplateActivity = (MDUpsellTemplateActivity) obj;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mDUpsellTemplateActivity.getResources().getColor(R.color.colorPrimary));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mDUpsellTemplateActivity.getResources().getColor(R.color.colorPrimary));
                return;
            case 2:
                MaskFragment maskFragment = (MaskFragment) obj;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(maskFragment.getResources().getColor(R.color.colorPrimary));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(maskFragment.getResources().getColor(R.color.colorPrimary));
                return;
            // Only the positive button is tinted for this owner.
            case 3:
                MaskTextEditFragment maskTextEditFragment = (MaskTextEditFragment) obj;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(maskTextEditFragment.getResources().getColor(R.color.colorPrimary));
                return;
            // A View also exposes getResources, so the same lookup works for McMaskView.
            default:
                McMaskView mcMaskView = (McMaskView) obj;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mcMaskView.getResources().getColor(R.color.colorPrimary));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mcMaskView.getResources().getColor(R.color.colorPrimary));
                return;
        }
    }
}
