/*
 * Runnable that makes the fragment's m_rightWarning visible when the view is a page view with a
 * low-resolution photo slot and the current book type is not ValreBex.
 */
package app.click2;

import android.view.View;

import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment;

public final class PanelShowAltRunnable implements Runnable {
    public final CALIxriTraFragment fragment;
    public final View view;

    public PanelShowAltRunnable(CALIxriTraFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        // This code only ever shows the warning; any other view or book type leaves it as it was.
        if (view instanceof CALPageView && ((CALPageView) view).hasLowResPhotoSlot() && CALBookSettings.getCurrentBookType() != IxriTra.IxriTraType.ValreBex) {
            fragment.m_rightWarning.setVisibility(View.VISIBLE);
        }
    }
}
