package app.sylenia.listeners;

import android.content.DialogInterface;

/**
 * Any dialog button just closes the dialog. The which value is ignored.
 */
public final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
