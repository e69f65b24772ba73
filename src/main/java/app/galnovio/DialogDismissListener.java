/*
 * Dialog button listener that dismisses the dialog for whichever button was pressed.
 */
package app.galnovio;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
