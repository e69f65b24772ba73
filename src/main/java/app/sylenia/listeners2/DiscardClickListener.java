/*
 * Dialog click handler that dismisses the fragment's dialog, sets shouldFinish and then calls
 * finishIfDone, in that order, so the flag is already set when the call runs.
 */
package app.sylenia.listeners2;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDTextEditActivityFragment;

public final class DiscardClickListener implements DialogInterface.OnClickListener {
	public final MDTextEditActivityFragment fragment;

	public DiscardClickListener(MDTextEditActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.fragment.dialog.dismiss();
		this.fragment.shouldFinish = true;
		this.fragment.finishIfDone();
	}
}
