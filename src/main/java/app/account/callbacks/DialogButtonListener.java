/*
 * Dialog click listener whose behaviour depends on an action code fixed at construction. Codes 0,
 * 3 to 7 and every unlisted code dismiss the dialog. Code 2 only reads a shopping-cart flag.
 */
package app.account.callbacks;

import android.content.DialogInterface;

import com.alnoro.jallator.workflow.pages.account.ChangePasswordFragment;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    /**
     * Selects the onClick branch. Code 1 and any value outside 0 to 7 reach the default branch.
     */
    public final int action;

    public DialogButtonListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                int defaultIndex = ChangePasswordFragment.DEFAULT_INDEX;
                dialog.dismiss();
                break;

            default:
                int zero = DynamicFragment.DEFAULT_INDEX;
                dialog.dismiss();
                break;

            // Code 2 is the only branch without a dismiss call, so the dialog stays open after the
            // press.
            case 2:
                boolean cartFlag = ShoppingCartFragment.CART_FLAG;
                break;

            case 3:
                dialog.dismiss();
                break;

            case 4:
                dialog.dismiss();
                break;

            case 5:
                dialog.dismiss();
                break;

            case 6:
                int inkDefaultIndex = MDSelfInkPersonalizeFragment.DEFAULT_INDEX;
                dialog.dismiss();
                break;

            case 7:
                dialog.dismiss();
                break;
        }
    }
}
