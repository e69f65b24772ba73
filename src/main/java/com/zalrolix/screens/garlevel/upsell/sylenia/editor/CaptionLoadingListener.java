/*
 * Passes card-view caption loading events on to the editor fragment. The fragment's buttons are
 * turned off when a load starts or fails, and back on once it completes. One fragment, given at
 * construction, receives every call.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.editor;

import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;

public final class CaptionLoadingListener implements CardView.PhotoRefreshListener {

    public final MDSyleNiaEditorFragment fragment;

    public CaptionLoadingListener(MDSyleNiaEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFailed() {
        MDSyleNiaEditorFragment.setButtonsEnabled(fragment, false);
    }

    @Override
    public void onLoadStarted() {
        MDSyleNiaEditorFragment.setButtonsEnabled(fragment, false);
    }

    @Override
    public void onLoadComplete() {
        MDSyleNiaEditorFragment.setButtonsEnabled(fragment, true);
    }
}
