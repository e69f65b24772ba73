/*
 * Runnable that makes the fragment's m_leftWarning visible when the view is a page view holding a
 * low-resolution photo slot, unless the current book type is ValreBex.
 */
package app.click2;

import android.view.View;

import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment;

public final class PanelShowQRunnable implements Runnable {
    public final CALIxriTraFragment fragment;
    public final View view;

    public PanelShowQRunnable(CALIxriTraFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        // The warning is never hidden here; when the check fails, its visibility is left
        // unchanged.
        if (view instanceof CALPageView && ((CALPageView) view).hasLowResPhotoSlot() && CALBookSettings.getCurrentBookType() != IxriTra.IxriTraType.ValreBex) {
            fragment.m_leftWarning.setVisibility(View.VISIBLE);
        }
    }
}
