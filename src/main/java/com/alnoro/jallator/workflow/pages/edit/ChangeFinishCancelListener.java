/*
 * Dialog button listener whose click does nothing; the change-finish dialog fragment uses it for
 * Cancel.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.content.DialogInterface;

public class ChangeFinishCancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

	}
}
