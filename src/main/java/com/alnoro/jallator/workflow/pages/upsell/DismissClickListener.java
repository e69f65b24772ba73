/*
 * Dialog button listener that closes its dialog whichever button was pressed, keeping nothing
 * else.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
