package com.alnoro.jallator.workflow.pages.account;

import android.view.View;

/**
 * Attached to order header rows, so a tap on them is consumed and does nothing.
 */
public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(final View v) {
        // Do Nothing
    }
}
