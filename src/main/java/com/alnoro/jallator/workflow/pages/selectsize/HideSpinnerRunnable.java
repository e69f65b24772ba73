package com.alnoro.jallator.workflow.pages.selectsize;

import android.view.View;

/**
 * Hides the spinner (GONE) and shows the root view (VISIBLE). It must run on the UI thread.
 */
public final class HideSpinnerRunnable implements Runnable {
    public final SelectSizeActivity.ItemViewHolder holder;

    public HideSpinnerRunnable(SelectSizeActivity.ItemViewHolder itemViewHolder) {
        this.holder = itemViewHolder;
    }

    @Override
    public final void run() {
        this.holder.progressView.setVisibility(View.GONE);
        this.holder.backgroundView.setVisibility(View.VISIBLE);
    }
}
