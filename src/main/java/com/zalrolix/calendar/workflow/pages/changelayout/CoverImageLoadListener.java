/*
 * An image load listener that passes every event to its parent class. The only difference is that
 * a failure is reported with a null reason instead of the one received.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.ImageLoadListener;

public final class CoverImageLoadListener extends ImageLoadListener {
    @Override
    public final void onLoadingStarted(String paramString, View paramView) {
        super.onLoadingStarted(paramString, paramView);
    }

    @Override
    public final void onLoadingFailed(String paramString, View paramView, app.imageloading2.FailReason paramFailReason) {
        // The received failure reason is not passed on; the parent always gets null.
        super.onLoadingFailed(paramString, paramView, null);
    }

    @Override
    public final void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
        super.onLoadingComplete(paramString, paramView, paramBitmap);
    }
}
