/*
 * Handles a dialog button click by switching on the action code fixed at construction. Most codes
 * call dismiss on the dialog, but codes 0 and 3 never do. Code 10 also catches and prints any
 * exception that dismiss throws.
 */
package app.analytics.tracking;

import android.content.DialogInterface;

import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.alnoro.jallator.workflow.pages.upsell.BaseUpsellPaymentActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.finallize.MDSyleNiaConfirmActivity;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalTextEditFragment;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment;

// Shared dialog button listener; most actions read a static field of the owning screen and dismiss the dialog.
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; any code outside 0 to 11, negatives included, takes the
     * default branch.
     */
    public final int action;
    public DialogDismissListener(int action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            // Code 0 does nothing on click; LengthLimitFilter passes it for the OK button of its
            // trimming alert.
            case 0 -> {
            }
            case 1 -> {
                final int index = OrderConfirmActivity.DEFAULT_FLAG;
                dialog.dismiss();
            }
            // Only this branch guards dismiss: an exception from it is printed and swallowed
            // instead of reaching the click dispatcher.
            case 10 -> {
                try {
                    dialog.dismiss();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            case 2 -> {
                final int index2 = PaymentActivity.UNUSED_FLAG;
                dialog.dismiss();
            }
            // Reads the flag but does not call dismiss, unlike the neighbouring codes.
            case 3 -> {
                final boolean flag3 = SelectSizeActivity.DEFAULT_FLAG;
            }
            case 4 -> {
                final int index4 = BaseUpsellPaymentActivity.DEFAULT_VALUE;
                dialog.dismiss();
            }
            case 5 -> {
                dialog.dismiss();
            }
            case 6 -> dialog.dismiss();
            case 7 -> dialog.dismiss();
            case 8 -> {
                final int index6 = MDSyleNiaConfirmActivity.INITIAL_FLAG;
                dialog.dismiss();
            }
            case 9 -> {
                final int index7 = MDSelfInkPersonalizeFragment.DEFAULT_INDEX;
                dialog.dismiss();
            }
            case 11 -> {
                final int index8 = JournalTextEditFragment.DEFAULT_INDEX;
                dialog.dismiss();
            }
            // Reached for any unlisted code, such as 12 or -1, and still dismisses.
            default -> {
                final int index9 = NordeVioFragment.DEFAULT_INDEX;
                dialog.dismiss();
            }
        }
    }
}
