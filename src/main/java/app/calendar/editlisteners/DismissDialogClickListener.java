package app.calendar.editlisteners;

import android.content.DialogInterface;

/**
 * A click listener that just dismisses the dialog.
 *
 */
public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so one instance can serve any number of dialogs and buttons.
     */
    public DismissDialogClickListener() {
    }

    /**
     * Dismisses the active dialog.
     * @param dialog The active dialog.
     * @param whichButton ignored
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
