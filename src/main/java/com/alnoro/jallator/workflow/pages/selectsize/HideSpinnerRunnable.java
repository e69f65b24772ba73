package com.alnoro.jallator.workflow.pages.selectsize;

/**
 * Hides the spinner (8, GONE) and shows the root view (0, VISIBLE). It must run on the UI thread.
 */
public final class HideSpinnerRunnable implements Runnable {
    public final SelectSizeActivity.ItemViewHolder holder;

    public HideSpinnerRunnable(SelectSizeActivity.ItemViewHolder itemViewHolder) {
        this.holder = itemViewHolder;
    }

    @Override
    public final void run() {
        this.holder.progressView.setVisibility(8);
        this.holder.backgroundView.setVisibility(0);
    }
}
