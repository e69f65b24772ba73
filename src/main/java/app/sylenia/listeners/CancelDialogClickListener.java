/*
 * Dialog button listener that only dismisses the dialog, ignoring which button was pressed.
 */
package app.sylenia.listeners;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
