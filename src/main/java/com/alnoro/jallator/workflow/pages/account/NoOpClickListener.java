package com.alnoro.jallator.workflow.pages.account;

import android.content.DialogInterface;
import android.view.View;

/**
 * Attached to order header rows, so a tap on them is consumed and does nothing. As a dialog
 * button listener it leaves the button with no extra action; AlertDialog still closes on the
 * click.
 */
public final class NoOpClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    @Override
    public void onClick(final View v) {
        // Do Nothing
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
