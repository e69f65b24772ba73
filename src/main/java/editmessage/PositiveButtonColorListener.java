/*
 * Tints the fragment's alertDialog buttons with the primary color when it shows. It reads the
 * dialog from the fragment rather than from the onShow argument.
 */
package editmessage;

import android.content.DialogInterface;
import android.widget.TextView;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;

public final class PositiveButtonColorListener implements DialogInterface.OnShowListener {
    public final EditMessageFragment fragment;

    public PositiveButtonColorListener(EditMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // tint the dialog buttons with the primary color
        fragment.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
        // Only the negative button is null-checked, since getButton returns null for a button the
        // dialog was built without; the positive button is assumed present.
        TextView button = fragment.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null) {
            button.setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
        }
    }
}
