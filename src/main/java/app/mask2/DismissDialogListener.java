/*
 * Dismisses the dialog on any button press, printing and swallowing any exception that dismiss
 * throws.
 */
package app.mask2;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
