/*
 * Dialog click handler that saves the editor activity's edit info, clears its unsaved-changes
 * flag, and then posts the supplied callback to the activity's handler.
 */
package app.sylenia.listeners2;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDHoliayCardEditorActivity;

public final class ConfirmClickListener
	implements DialogInterface.OnClickListener {
	public final Runnable callback;
	public final MDHoliayCardEditorActivity activity;

	public ConfirmClickListener(MDHoliayCardEditorActivity activity,
		Runnable callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.saveEditInfo();
		this.activity.hasChanges = false;
		// The save and the flag reset happen even without a handler; only the callback is skipped.
		if(this.activity.handler != null) {
			this.activity.handler.post(this.callback);
		}
	}
}
