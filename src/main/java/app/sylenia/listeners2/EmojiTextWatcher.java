/*
 * A text watcher on the fragment's caption field that removes emoji after each change. It sets the
 * fragment's first-load flag, then detaches itself while it rewrites the text, so its own setText
 * call does not trigger it again, and reattaches at the end. While the fragment is editing, the
 * cleaned text is also passed through padWithNewlines before being compared and set.
 */
package app.sylenia.listeners2;

import android.text.Editable;
import android.text.TextWatcher;

import app.colors.EmojiUtils;
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDTextEditActivityFragment;

public final class EmojiTextWatcher implements TextWatcher {
	public final MDTextEditActivityFragment fragment;

	public EmojiTextWatcher(MDTextEditActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	// Strips emoji from the caption and keeps the cursor after the edited text
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		this.fragment.isFirstLoad = true;
		int removedCount;
		if(this.fragment.isEditing) {
			this.fragment.captionEditText.removeTextChangedListener(this);
			String oldString = this.fragment.captionEditText.getText().toString();
			String newString = EmojiUtils.removeEmoji(oldString);
			// This is measured before padding, so it counts only the stripped emoji characters.
			removedCount = oldString.length() - newString.length();
			newString = MDTextEditActivityFragment.padWithNewlines(newString);
			// The text is replaced only when cleaning or padding changed it, so ordinary typing
			// keeps the cursor where the user left it.
			if(!newString.equals(oldString)) {
				this.fragment.captionEditText.setText(newString);

				try {
					// The cursor goes to the end of the inserted text minus what was stripped:
					// start 5, count 3 and removedCount 2 give 6. Math.min keeps the result within
					// the new text length.
					this.fragment.captionEditText.setSelection(Math.min(start + count - removedCount, newString.length()));
				} catch(Exception e) {
					// A selection the widget rejects is only logged, so the text replacement still
					// stands.
					e.printStackTrace();
				}
			}

			this.fragment.captionEditText.addTextChangedListener(this);
		} else {
			this.fragment.captionEditText.removeTextChangedListener(this);
			String oldString = this.fragment.captionEditText.getText().toString();
			String newString = EmojiUtils.removeEmoji(oldString);
			removedCount = oldString.length() - newString.length();
			if(!newString.equals(oldString)) {
				this.fragment.captionEditText.setText(newString);

				try {
					// Same cursor rule without padding: start 0, count 4 and removedCount 4 give
					// 0.
					this.fragment.captionEditText.setSelection(Math.min(start + count - removedCount, newString.length()));
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			this.fragment.captionEditText.addTextChangedListener(this);
		}

	}

	@Override
	public final void afterTextChanged(Editable s) {
	}
}
