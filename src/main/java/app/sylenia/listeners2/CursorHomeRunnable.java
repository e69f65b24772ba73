/*
 * A Runnable that puts the caret of the fragment's caption edit text at position zero, before the
 * first character.
 */
package app.sylenia.listeners2;

import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDTextEditActivityFragment;

public final class CursorHomeRunnable implements Runnable {
	public final MDTextEditActivityFragment fragment;

	public CursorHomeRunnable(MDTextEditActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.captionEditText.setSelection(0);
	}
}
