/*
 * Runnable that shows the fragment's m_rightWarning when the given view is a page view with a
 * low-resolution photo slot and the current book is not of type ValreBex.
 */
package app.click2;

import android.view.View;

import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment;

public final class PanelShowRunnable implements Runnable {
    public final CALIxriTraFragment fragment;
    public final View view;

    public PanelShowRunnable(CALIxriTraFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        // This only sets the warning visible; a failed check does not reset it.
        if (view instanceof CALPageView && ((CALPageView) view).hasLowResPhotoSlot() && CALBookSettings.getCurrentBookType() != IxriTra.IxriTraType.ValreBex) {
            fragment.m_rightWarning.setVisibility(View.VISIBLE);
        }
    }
}
