/*
 * Refreshes the edit page fragment's navigation views. For a front cover or regular page whose
 * template has no photos, it also sets the three background containers side by side, provided the
 * centre container's tag is 1. The left container sits one root width to the left, the centre one
 * at 0 and the right one a root width to the right.
 */
package app.calendar.editlisteners;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;

public final class CoverSlideRunnable implements Runnable {

    public final CALEditPageFragment fragment;

    public CoverSlideRunnable(CALEditPageFragment pageFragment) {
        fragment = pageFragment;
    }

    @Override
    public void run() {
        fragment.updateNavigationViews();
        CALPageView pageView = fragment.pageView;
        if (pageView != null && ((pageView.getPageType() == CALPage.PageType.CoverFront) || (pageView
                .getPageType() == CALPage.PageType.Page))) {
            if (pageView.getWDPage().getTemplate().hasNoPhotos() && (((Integer) fragment.bgCenterContainer
                    .getTag()) == 1)) {
                // Example: with a rootWidth of 1080 the three offsets are -1080, 0 and 1080.
                CALEditPageFragment.updateBgContainerLocation(fragment, fragment.bgLeftContainer,
                        (int) (fragment.rootWidth * -1.0F));
                CALEditPageFragment.updateBgContainerLocation(fragment, fragment.bgCenterContainer, 0);
                CALEditPageFragment.updateBgContainerLocation(fragment, fragment.bgRightContainer,
                        (int) fragment.rootWidth);
            }
        }
    }
}
