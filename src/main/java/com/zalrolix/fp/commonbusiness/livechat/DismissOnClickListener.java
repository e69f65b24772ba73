/*
 * Dialog button listener that closes whichever dialog was clicked, whatever the button.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
