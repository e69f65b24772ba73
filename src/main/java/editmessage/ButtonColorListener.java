/*
 * Tints AlertDialog buttons with the primary color when the dialog shows. It runs at show time
 * because AlertDialog only creates its buttons then, and getButton returns null before that.
 */
package editmessage;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;

public final class ButtonColorListener implements DialogInterface.OnShowListener {
    public final int variant;
    public final EditMessageFragment fragment;
    /**
     * The dialog whose buttons are tinted; onShow ignores its own argument and reads the buttons
     * from this reference.
     */
    public final AlertDialog dialog;

    public ButtonColorListener(EditMessageFragment fragment, AlertDialog dialog, int variant) {
        this.variant = variant;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Variant 0 tints both the positive and negative buttons. Variant 1 and every other value
        // tint only the positive button, so case 1 and default behave the same.
        switch (variant) {
            case 0:
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                break;
            case 1:
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                break;
            default:
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                break;
        }
    }
}
