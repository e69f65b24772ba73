/*
 * Dialog click listener whose onClick does nothing, for a button needing no action.
 */
package selbedex.ui;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public NoOpDialogClickListener() {

    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {

    }
}
