/*
 * Tints both AlertDialog buttons with the primary color once the dialog shows. Both branches of
 * the switch do the same thing, so mode does not change the result.
 */
package editmessage;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;

public final class DualButtonColorListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final EditMessageFragment fragment;
    /**
     * The dialog whose buttons are tinted; onShow ignores its own argument and uses this
     * reference.
     */
    public final AlertDialog dialog;

    public DualButtonColorListener(EditMessageFragment fragment, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (mode) {
            case 0:
                // Buttons are read at show time because AlertDialog creates them when shown;
                // getButton returns null before then.
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                break;
            default:
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
                break;
        }
    }
}
