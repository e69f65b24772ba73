package app.ixritra;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

import app.calendar.editlisteners.CoverThumbnailUploadRunnable;
import app.core3.AppState;

/**
 * Callback of the front cover view that is built after a page edit: once all of its images have
 * loaded, the cover thumbnail is uploaded from it.
 */
public final class CoverPageViewCallback implements CALPageView.ViewCallback {

    public final IxriTra book;

    public final CALDesignIxriTraActivity activity;

    public CoverPageViewCallback(IxriTra book, CALDesignIxriTraActivity activity) {
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void onAttach2() {
    }

    @Override
    public void onDetach2() {
    }

    @Override
    public void onPageAttached(CALPageView pageView) {
        AppState.getApplication().postMain(new CoverThumbnailUploadRunnable(pageView));
    }

    @Override
    public void onPageDetached(CALPageView pageView) {
    }
}
