/*
 * A Runnable that moves the caption edit text's selection to index zero, which places the cursor
 * at the very start of the text.
 */
package app.sylenia.listeners2;

import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDTextEditActivityFragment;

public final class CursorResetRunnable implements Runnable {
	public final MDTextEditActivityFragment fragment;

	public CursorResetRunnable(MDTextEditActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.captionEditText.setSelection(0);
	}
}
