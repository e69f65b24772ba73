/*
 * Dialog button listener that, for any button, dismisses the dialog and then calls
 * proceedToCheckout(true) on the personalize fragment, in that order.
 */
package app.sylenia.listeners;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDPersonalizeFragment;

public final class PersonalizeDismissClickListener implements DialogInterface.OnClickListener {

    public final MDPersonalizeFragment fragment;

    public PersonalizeDismissClickListener(MDPersonalizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.proceedToCheckout(true);
    }
}
