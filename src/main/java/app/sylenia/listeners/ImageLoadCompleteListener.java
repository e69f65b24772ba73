/*
 * Image loading listener that lays out the dialog's buttons again once an image finishes loading;
 * start and failure are ignored.
 */
package app.sylenia.listeners;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;
import com.zalrolix.screens.garlevel.upsell.sylenia.SyleNiaDialog;

public final class ImageLoadCompleteListener implements ImageLoadingListener {

    public final SyleNiaDialog slot;

    public ImageLoadCompleteListener(SyleNiaDialog dialog) {
        this.slot = dialog;
    }

    @Override
    public void onLoadingStarted(String s, View view) { }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) { }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // Any exception from layoutButtons is caught and its stack trace printed, so a layout
        // error does not reach the image loader.
        try {
            slot.layoutButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
