package app.click2;

import android.view.View;

import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

import app.calendar2.PhotoSlot;

/**
 * Receives the touch and edit events of a page view (CALPageView.setIxriTraListener). Most calls
 * pass the page view they concern.
 */
public interface PageEventListener {
    /** A tap on the page, a caption (captionClicked) or a photo slot (photoSlotClicked). */
    void onPageClicked(CALPageView pageView, View view, boolean captionClicked, boolean photoSlotClicked);

    /** A tap on a caption slot; true when the listener handled it. */
    boolean onCaptionClicked(CALPageView pageView, CALCaptionModel caption);

    void onPageDoubleClicked(CALPageView pageView, CALImageTouchView imageView);

    void onPageLongPressed(CALPageView pageView, CALImageTouchView imageView);

    /** The page's layout or content changed in the view. */
    void onPageChanged(CALPageView pageView);

    void onPageIndexChanged(int pageIndex);

    void onEditStarted();

    void onEditFinished();

    void onEditModeChanged(boolean editMode);

    void onSlotSelected(PhotoSlot slot);

    /** A tap on a cover layer that offers sentiments; true when the listener handled it. */
    boolean onSentimentClicked(CALBookCoverLayers layers);
}
