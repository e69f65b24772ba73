/*
 * Dialog button listener that dismisses its dialog; the low-resolution warning uses it for OK.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.content.DialogInterface;

public class WarningDismissListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
