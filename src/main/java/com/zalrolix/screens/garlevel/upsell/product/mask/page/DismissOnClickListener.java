/*
 * Closes whichever dialog the tapped button belongs to; the mask exit dialog uses it for its
 * continue button.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.page;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
