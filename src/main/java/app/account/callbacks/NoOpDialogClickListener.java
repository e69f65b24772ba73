/*
 * Dialog click listener that ignores the click, leaving only the default dismissal.
 */
package app.account.callbacks;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //no operation
    }
}
