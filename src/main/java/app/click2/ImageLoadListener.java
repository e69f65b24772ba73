/*
 * Image loader callback for a page preview dialog. Only a finished load acts on it, by
 * re-rendering the dialog's page; start and failure are ignored.
 */
package app.click2;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;

import com.zalrolix.calendar.workflow.pages.designphotobook.PagePreviewDialog;

public final class ImageLoadListener implements ImageLoadingListener {
    public final PagePreviewDialog pageHolder;

    public ImageLoadListener(PagePreviewDialog pageHolder) {
        this.pageHolder = pageHolder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Exceptions from rendering are printed and swallowed, so they are not passed back to the
        // image loader.
        try {
            pageHolder.renderPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
