/*
 * Applies a loaded bitmap as a foil effect to a caption's text paint, then reports the caption's
 * load as finished to the page view. Success work is posted to the TextView, and failure reports
 * completion straight away, so the page view hears of the caption on both outcomes.
 */
package app.preview;

import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.tools.CALMyTextView;
import com.zalrolix.calendar.view.CALPageView;

import app.config.ViewUtils;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;

public final class FoilTextImageListener implements ImageLoadingListener {
    public final CALCaptionModel page;
    public final CALPageView pageView;
    public final TextView textView;

    public FoilTextImageListener(CALPageView cALPageView, CALCaptionModel cALCaptionModel, TextView textView) {
        this.pageView = cALPageView;
        this.page = cALCaptionModel;
        this.textView = textView;
    }

    @Override
    public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
        // View.post runs the paint change on the TextView's UI thread, whatever thread the loader
        // calls back on.
        this.textView.post(new Runnable() {
            @Override
            public final void run() {
                TextPaint paint;
                TextView textView = FoilTextImageListener.this.textView;
                // A CALMyTextView draws with the paint from getMyPaint, so the foil goes there;
                // any other TextView gets its standard paint.
                if (textView instanceof CALMyTextView) {
                    paint = ((CALMyTextView) textView).getMyPaint();
                } else {
                    paint = textView.getPaint();
                }
                ViewUtils.addFoilToPaint(FoilTextImageListener.this.textView, paint, bitmap);
                // Completion is reported inside the posted task, after the foil has been added.
                FoilTextImageListener.this.pageView.onPhotoLoadComplete(FoilTextImageListener.this.page.caption);
            }
        });
    }

    @Override
    public final void onLoadingFailed(String str, View view, FailReason failReason) {
        // No foil is applied here, but completion is still reported so the page view hears of this
        // caption too.
        this.pageView.onPhotoLoadComplete(this.page.caption);
    }

    @Override
    public final void onLoadingStarted(String str, View view) {
    }
}
