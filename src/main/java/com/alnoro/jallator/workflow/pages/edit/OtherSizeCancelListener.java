/*
 * Dialog button listener whose click does nothing; the other-size dialog uses it for Cancel.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.content.DialogInterface;

public class OtherSizeCancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

	}

}
