/*
 * When the dialog it is attached to is dismissed, sets the static
 * InviteEarnDialogHelper.dialogShown flag back to false.
 */
package app.invite;

import android.content.DialogInterface;

public final class DismissResetListener implements DialogInterface.OnDismissListener {
    public DismissResetListener() {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        InviteEarnDialogHelper.dialogShown = false;
    }
}
