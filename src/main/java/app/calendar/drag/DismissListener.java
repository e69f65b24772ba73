/*
 * Dialog button listener that closes the dialog whichever button was pressed.
 */
package app.calendar.drag;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
