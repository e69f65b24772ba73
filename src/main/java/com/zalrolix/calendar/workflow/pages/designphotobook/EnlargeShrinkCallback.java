/*
 * Announces an enlarge/shrink change for one page: it records the page index for undo, then sends
 * a local broadcast with action dialog_enlarge_shrink and the index as page_index. Both
 * enlarge/shrink dialog listeners call it after changing pages.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.Intent;

import com.zalrolix.calendar.view.CALPageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core3.AppState;

public final class EnlargeShrinkCallback implements CALPageBaseFragment.PageActionCallback {
    public final void broadcastEnlargeShrink(CALPageView mPageView) {
        Intent refreshIntent = new Intent();
        refreshIntent.setAction("dialog_enlarge_shrink");
        refreshIntent.putExtra("page_index", mPageView.getPageIndex());

        UndoRedoManager.recordChange(mPageView.getPageIndex());
        LocalBroadcastManager.getInstance(AppState.getApplication()).sendBroadcast(refreshIntent);
    }
}
