/*
 * Closes the dialog on any button click; the which argument is ignored.
 */
package app.valrebex.banner;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
