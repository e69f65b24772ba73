/*
 * Dialog button handler whose only effect is to dismiss the dialog it belongs to.
 */
package com.zalrolix.screens.garlevel.upsell.base;

import android.content.DialogInterface;

public final class WarningDismissClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
