/*
 * Dialog button listener that calls exitUpsell on the host activity, whichever button was pressed;
 * it does not dismiss the dialog itself.
 */
package app.sylenia.listeners;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity;

public final class ActivityRetryClickListener implements DialogInterface.OnClickListener {

	public final MDSyleNiaActivity activity;
	
	public ActivityRetryClickListener(MDSyleNiaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.exitUpsell();
	}
}
