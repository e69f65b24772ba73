/*
 * Switches an envelope template holder's three views between a loading state and a loaded state as
 * the frame view reports load progress. On start the loading indicator shows and the template
 * container is hidden. On completion and on failure alike, the indicator is removed and the
 * container shown, so a failed load still reveals the container. The caption view stays INVISIBLE
 * in all three states, and each view is touched only when its holder field is non-null.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import android.view.View;

import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.EnvelopeFrameView;

public final class EnvelopeVisibilityListener implements EnvelopeFrameView.LoadCallback {
    public final MDChooseAddressDesignFragment.EnvelopeTemplateView holder;

    public EnvelopeVisibilityListener(MDChooseAddressDesignFragment.EnvelopeTemplateView holder) {
        this.holder = holder;
    }

    @Override
    public final void onLoadFailed() {
        // Force hide loading indicator on error
        if (holder.loadingIndicator != null) {
            holder.loadingIndicator.setVisibility(View.GONE);
        }
        // Make sure template is visible
        if (holder.templateContainer != null) {
            holder.templateContainer.setVisibility(View.VISIBLE);
        }

        if (holder.captionView != null) {
            holder.captionView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onLoadComplete() {
        // Force hide loading indicator when complete
        if (holder.loadingIndicator != null) {
            holder.loadingIndicator.setVisibility(View.GONE);
        }
        // Force show template container
        if (holder.templateContainer != null) {
            holder.templateContainer.setVisibility(View.VISIBLE);
        }

        if (holder.captionView != null) {
            holder.captionView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onLoadStarted() {
        if (holder.loadingIndicator != null) {
            holder.loadingIndicator.setVisibility(View.VISIBLE);
        }
        if (holder.templateContainer != null) {
            // INVISIBLE rather than GONE keeps the container's layout space while it loads, so the
            // holder keeps its size.
            holder.templateContainer.setVisibility(View.INVISIBLE);
        }

        if (holder.captionView != null) {
            holder.captionView.setVisibility(View.INVISIBLE);
        }
    }
}
