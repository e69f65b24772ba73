/*
 * Dialog click listener that dismisses its dialog, printing any exception the dismiss raises
 * instead of letting it propagate.
 */
package app.account.callbacks;

import android.content.DialogInterface;

public final class SafeDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
