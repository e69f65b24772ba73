/*
 * Dialog click listener that dismisses its dialog when any of its buttons is pressed.
 */
package app.account.callbacks;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
