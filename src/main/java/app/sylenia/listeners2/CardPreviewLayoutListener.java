/*
 * Builds the card preview once the fragment's container layout has been measured. On the first
 * global layout it unregisters itself and looks up the template by the fragment's template id. It
 * then asks CardViewFactory for a card view sized to the container's measured width and height,
 * and inserts that view into the given container. The state listener shows the fragment's loading
 * bar and hides the container while the card loads, and reverses both when loading fails or a
 * diecut is missing.
 */
package app.sylenia.listeners2;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardViewFactory;
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDTextEditActivityFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;

public final class CardPreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final ViewGroup container;
	public final MDTextEditActivityFragment fragment;

	public CardPreviewLayoutListener(MDTextEditActivityFragment fragment,
		ViewGroup container) {
		this.fragment = fragment;
		this.container = container;
	}

	@Override
	@SuppressLint({"NewApi"})
	public final void onGlobalLayout() {
		// The listener is removed before anything else so that only one card is built; later
		// layout passes, including the one caused by adding the card view, would otherwise run
		// this again.
		this.fragment.containerLayout.getViewTreeObserver()
			.removeOnGlobalLayoutListener(this);
		// With a null or empty template id, nothing is created and the container is left
		// unchanged.
		if(this.fragment.templateId2 != null && this.fragment.templateId2.length() > 0) {
			MDSyleNiaTemplate template = MDSyleNiaTemplateManager.getSyleNiaTemplate(this.fragment.templateId2);
			this.fragment.cardView = CardViewFactory.getInstance()
				.createCardView(this.fragment.getActivity(), template,
					this.fragment.containerLayout.getMeasuredWidth(), this.fragment.containerLayout.getMeasuredHeight(),
						true,
					false, new CardView.CardStateListener() {
							@Override
							public final void onLoadStarted() {
								CardPreviewLayoutListener.this.fragment.loadingBar.setVisibility(View.VISIBLE);
								container.setVisibility(View.INVISIBLE);
							}

							@Override
							public final void onLoadFailed() {
								CardPreviewLayoutListener.this.fragment.loadingBar.setVisibility(View.GONE);
								container.setVisibility(View.VISIBLE);
							}

							@Override
							public final void onDiecutMissing(CardView cardView) {
								CardPreviewLayoutListener.this.fragment.loadingBar.setVisibility(View.GONE);
								container.setVisibility(View.VISIBLE);
							}
						});
			// Index 0 places the card before any children the container already has.
			this.container.addView(this.fragment.cardView, 0);
		}
	}
}
