/*
 * Dialog button handler that cancels the dialog on click, whatever the button index, just as
 * CancelDialogListener does.
 */
package app.photos2;

import android.content.DialogInterface;

public final class CancelOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
