/*
 * Handles the this-page button of the enlarge/shrink dialog: it flips only the chosen page's mode,
 * then records and broadcasts the change through the callback when one is given.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.DialogInterface;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;

public final class EnlargeThisPageListener implements DialogInterface.OnClickListener {
    public final CALPage page;
    public final CALPageBaseFragment.PageActionCallback callback;
    public final CALPageView pageView;

    public EnlargeThisPageListener(final CALPage page, final EnlargeShrinkCallback callback, final CALPageView view) {
        this.page = page;
        this.callback = callback;
        pageView = view;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // The flag is static, so this choice holds for every fragment instance, not just the one
        // that showed the dialog.
        CALPageBaseFragment.enlargeShrinkDialogEnabled = false;
        page.switchBetweenEnlargeShrink(!page.isEnlargeMode());
        if (callback != null) {
            ((EnlargeShrinkCallback)callback).broadcastEnlargeShrink(pageView);
        }
    }
}
