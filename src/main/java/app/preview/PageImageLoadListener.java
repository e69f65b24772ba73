/*
 * Puts a loaded photo into a page view's image touch view. For an interactive page view it also
 * refreshes the photo slot's visibility. Start and failure callbacks go to the ImageLoadListener
 * base class.
 */
package app.preview;

import android.graphics.Bitmap;
import android.view.View;

import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

import app.calendar2.PhotoSlot;
import app.core3.AppState;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

public final class PageImageLoadListener extends ImageLoadListener {
    public final CALImageTouchView imageTouchView;
    public final PhotoSlot pageImage;
    public final CALPageView pageView;

    public PageImageLoadListener(CALPageView cALPageView, CALImageTouchView imageTouchView, PhotoSlot photoSlot) {
        this.pageView = cALPageView;
        this.imageTouchView = imageTouchView;
        this.pageImage = photoSlot;
    }

    @Override
    public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
        // The reset and the visibility update run later, together and in that order, as one
        // Runnable passed to the application's postMain.
        AppState.getApplication().postMain(new Runnable() {
            @Override
            public final void run() {
                PageImageLoadListener.this.pageView.resetImageTouchView(PageImageLoadListener.this.imageTouchView, bitmap);
                // A non-interactive page view only receives the bitmap, and its slot visibility is
                // left as it is.
                if (PageImageLoadListener.this.pageView.interactive) {
                    PageImageLoadListener.this.pageView.updatePhotoSlotVisibility(PageImageLoadListener.this.pageImage);
                }
            }
        });
    }

    @Override
    public final void onLoadingFailed(String str, View view, FailReason failReason) {
        // The FailReason is not forwarded; the base class receives null instead.
        super.onLoadingFailed(str, view, null);
    }

    @Override
    public final void onLoadingStarted(String str, View view) {
        super.onLoadingStarted(str, view);
    }
}
