/*
 * Saves the caption when the keyboard's done action arrives or when an Enter key event arrives,
 * and clears the fragment's first-load flag before saving.
 */
package app.sylenia.listeners2;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDTextEditActivityFragment;

public final class EditorActionListener implements TextView.OnEditorActionListener {
	public final MDTextEditActivityFragment fragment;

	public EditorActionListener(MDTextEditActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 6 is EditorInfo.IME_ACTION_DONE and 66 is KeyEvent.KEYCODE_ENTER; event is null for
		// plain IME actions, so it is checked first.
		if(actionId == 6 || (event != null && event.getKeyCode() == 66)) {
			this.fragment.isFirstLoad = false;
			this.fragment.saveText();
		}

		// Returning false leaves the action unconsumed, so the default handling still runs after
		// the save.
		return false;
	}
}
