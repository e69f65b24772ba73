/*
 * Dialog click listener whose onClick has an empty body, so a press does nothing here.
 */
package app.account.callbacks;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
