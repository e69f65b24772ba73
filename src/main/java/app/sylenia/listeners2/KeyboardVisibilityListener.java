/*
 * A layout listener that estimates the soft keyboard height as the root view height minus the
 * height of the visible window frame. When the keyboard appears to be shown, it scrolls the card
 * scroll view to the bottom and hides the options layout. Otherwise it shows the options layout
 * again.
 */
package app.sylenia.listeners2;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import app.core3.AppState;
import app.display.ScreenUtils;
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDTextEditActivityFragment;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final MDTextEditActivityFragment fragment;

	public KeyboardVisibilityListener(MDTextEditActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onGlobalLayout() {
		Rect r = new Rect();
		this.fragment.rootView.getWindowVisibleDisplayFrame(r);
		int screenHeight = this.fragment.rootView.getRootView()
			.getHeight();
		int remainingHeight = r.bottom - r.top;
		// Example: a root height of 2000 with a visible frame from 0 to 1200 gives 800 pixels.
		int keyboardHeight = screenHeight - remainingHeight;
		// The keyboard counts as shown once it covers more than 100dp
		int thresholdPixels = ScreenUtils.dipToPixels(AppState.getApplication(), 100.0F);
		if(keyboardHeight > thresholdPixels) {
			// The scroll is posted so it runs after the current layout pass; 130 is
			// View.FOCUS_DOWN, so fullScroll moves to the bottom.
			this.fragment.cardScrollView.post(new Runnable() {
				@Override
				public final void run() {
					fragment.cardScrollView.fullScroll(130);
				}
			});
			// 8 is View.GONE and 0 is View.VISIBLE; the check runs on every layout pass, so the
			// options reappear as soon as the keyboard drops below the threshold.
			this.fragment.optionsLayout.setVisibility(8);
		} else {
			this.fragment.optionsLayout.setVisibility(0);
		}

	}
}
