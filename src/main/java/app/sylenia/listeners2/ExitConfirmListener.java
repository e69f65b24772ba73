/*
 * Dialog click handler that sets the fragment's shouldFinish flag and then calls saveText, so the
 * flag is already set when saving runs.
 */
package app.sylenia.listeners2;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDTextEditActivityFragment;

public final class ExitConfirmListener
	implements DialogInterface.OnClickListener {
	public final MDTextEditActivityFragment fragment;

	public ExitConfirmListener(MDTextEditActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.fragment.shouldFinish = true;
		this.fragment.saveText();
	}
}
