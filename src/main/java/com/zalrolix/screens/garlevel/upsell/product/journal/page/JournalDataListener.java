/*
 * Refreshes the journal carousel once fonts finish loading: onCompleted rebinds every item of the
 * fragment's adapter so templates redraw, while start and failure are ignored.
 */
package com.zalrolix.screens.garlevel.upsell.product.journal.page;

import android.annotation.SuppressLint;

import app.upsell3.FontLoader;

public final class JournalDataListener implements FontLoader.FontLoadCallback {
    public final JournalViewPagerFragment fragment;

    public JournalDataListener(JournalViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStarted() {

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public final void onCompleted() {
        // The adapter stays null until setupPager has run, and again after release().
        if(fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onFailed() {

    }
}
