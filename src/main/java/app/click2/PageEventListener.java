package app.click2;

import android.view.View;

import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

import app.calendar2.PhotoSlot;

/**
 * Receives events from page views. Most calls pass the page view they concern.
 */
public interface PageEventListener {
    boolean onOverlayCheck(CALBookCoverLayers calBookCoverLayers);
    void onPageAttached(CALPageView pageView, View view, boolean flipOrResume, boolean notFlipComplete);
    boolean onPageLongPress(CALPageView pageView, CALCaptionModel calCaptionModel);
    void onEditModeChanged(boolean isEditMode);
    /**
     * Image touch start and end are separate calls with the same arguments, so an implementer can
     * pair them.
     */
    void onImageTouchStart(CALPageView pageView, CALImageTouchView calImageTouchView);

    void onItemSelected(PhotoSlot item);
    void onImageTouchEnd(CALPageView pageView, CALImageTouchView calImageTouchView);

    void onPageClick(CALPageView pageView);

    void onPageIndexChanged(int pageIndex);

    void onPageRefresh();

    void onLayoutComplete();
}
