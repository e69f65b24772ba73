package com.zalrolix.screens.garlevel.upsell.sylenia.editor;

import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;

/**
 * Ties the editor's buttons to the caption image load. They are disabled on start and on failure,
 * and enabled again only on completion.
 */
public final class CaptionLoadingListener implements CardView.PhotoRefreshListener {

    public final MDSyleNiaEditorFragment.EditorTask.ResultCallback.CardUpdate outerHolder;

    public CaptionLoadingListener(MDSyleNiaEditorFragment.EditorTask.ResultCallback.CardUpdate holder) {
        outerHolder = holder;
    }

    @Override
    public void onLoadFailed() {
        MDSyleNiaEditorFragment.setButtonsEnabled(outerHolder.callback.task.fragment, false);
    }

    @Override
    public void onLoadStarted() {
        MDSyleNiaEditorFragment.setButtonsEnabled(outerHolder.callback.task.fragment, false);
    }

    @Override
    public void onLoadComplete() {
        MDSyleNiaEditorFragment.setButtonsEnabled(outerHolder.callback.task.fragment, true);
    }
}
