/*
 * A page view callback that, when the view attaches, recolours a cover page's caption and raster
 * to suit the page. The other three callbacks do nothing.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;

public final class CaptionRasterCoverListener implements CALPageView.ViewCallback {

    public final boolean withCaptionColor;
    public final CALPage page;

    public CaptionRasterCoverListener(boolean withCaptionColor, CALPage page) {
        this.withCaptionColor = withCaptionColor;
        this.page = page;
    }

    @Override
    public final void onPageAttached(final CALPageView view) {
        // The caption is recoloured if the caller asked for it or the page has raster enabled. The
        // raster is recoloured if the page allows a raster refresh or already has raster enabled.
        // Both checks can be true together.
        if (withCaptionColor || page.hasAnyRasterEnabled()) {
            CALPageView.getProperCaptionColorForCover(view, page);
        }
        if(page.canRefreshRaster() || page.hasAnyRasterEnabled()) {
            CALPageView.getProperRasterColorForCoverPage(view, page);
        }
    }

    @Override
    public final void onPageDetached(CALPageView view) {
    }

    @Override
    public final void onAttach2() {
    }

    @Override
    public final void onDetach2() {
    }
}
