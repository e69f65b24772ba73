/*
 * Font loading callback that, on completion, rebinds every mask template cell of the given
 * fragment so the previews are rebuilt once fonts are in; start and failure events are ignored.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.page;

import android.annotation.SuppressLint;

import app.upsell3.FontLoader;

public final class FontLoadListener implements FontLoader.FontLoadCallback {
    public final MaskViewPagerFragment fragment;

    public FontLoadListener(MaskViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public final void onCompleted() {
        MaskViewPagerFragment.MaskTemplateAdapter maskTemplateAdapter = this.fragment.maskAdapter;
        // The adapter is null before onCreateView and after release, so a completion then does
        // nothing.
        if (maskTemplateAdapter != null) {
            maskTemplateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onFailed() {
    }
}
