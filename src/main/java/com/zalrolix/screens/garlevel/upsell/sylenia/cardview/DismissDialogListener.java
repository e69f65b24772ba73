/*
 * Dialog button handler that closes the dialog for any button, printing rather than propagating
 * any exception thrown by dismiss.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.cardview;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
