package com.zalrolix.screens.garlevel.upsell.sylenia;

import android.content.DialogInterface;

/**
 * Continue button of the save-for-later dialog; closing keeps this screen.
 */
public final class ContinueClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface di, int i) {
        // Nothing to do: the dialog closes and the user stays on this screen.
    }
}
