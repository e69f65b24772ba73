/*
 * Dialog button handler that only closes the dialog it is attached to and does nothing else.
 */
package app.journal.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
    }
}
