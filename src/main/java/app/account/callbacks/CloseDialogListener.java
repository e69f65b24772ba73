/*
 * Dialog click listener that dismisses its dialog whichever button was pressed.
 */
package app.account.callbacks;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
