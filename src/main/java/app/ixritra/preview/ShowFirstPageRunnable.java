/*
 * When run, makes the fragment's right warning visible only when the stored view is a page view
 * reporting a low-resolution photo slot. Otherwise, including a null view, nothing changes, and
 * the warning is never hidden here.
 */
package app.ixritra.preview;

import android.view.View;

import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.preview.CALIxriTraPreviewFragment;

public final class ShowFirstPageRunnable implements Runnable {
    public final CALIxriTraPreviewFragment fragment;
    public final View view;

    public ShowFirstPageRunnable(CALIxriTraPreviewFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void run() {
        View view = this.view;
        if (view instanceof CALPageView && ((CALPageView) view).hasLowResPhotoSlot()) {
            fragment.rightWarning.setVisibility(View.VISIBLE);
        }
    }
}
