/*
 * Image-loading callback tied to one calendar page view: a finished load puts the bitmap into the
 * view's thumbnailView, while start and failure are only logged under the "CALPageView" tag.
 */
package calendar.imageload;

import android.graphics.Bitmap;
import android.view.View;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.pageview.CALPageViewInnerTextOnly;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;

import app.log.Logger;

public final class PageImageListener implements ImageLoadingListener {

    public final CALPageViewInnerTextOnly pageView;

    public PageImageListener(CALPageViewInnerTextOnly calPageViewInnerTextOnly) {
        pageView = calPageViewInnerTextOnly;
    }

    @Override public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        Logger.d("CALPageView", "onLoadingComplete: ");
        // For a page of type Page in mask mode, the cover tint is set to the page's background
        // color before the bitmap is shown.
        if (pageView.page.pageType == CALPage.PageType.Page &&
            pageView.page.isMaskMode()) {
            pageView.setCoverPngColor(pageView.page.getBackgroundColorValue());
        }
        pageView.thumbnailView.setImageBitmap(loadedImage);
    }

    @Override public final void onLoadingFailed(String imageUri, View view,
            FailReason failReason) {
        Logger.d("CALPageView", "onLoadingFailed: ");
    }

    @Override public final void onLoadingStarted(String imageUri, View view) {
        Logger.d("CALPageView", "onLoadingStarted: ");
    }
}
