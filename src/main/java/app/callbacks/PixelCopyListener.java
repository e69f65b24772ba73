/*
 * Logs the result of a PixelCopy request under the SurfaceViewImpl tag: a debug line on success,
 * and an error line with the numeric result code otherwise.
 */
package app.callbacks;

import android.view.PixelCopy;

import androidx.camera.core.Logger;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    @Override // android.view.PixelCopy.OnPixelCopyFinishedListener
    public final void onPixelCopyFinished(int copyResult) {
        // Every code other than SUCCESS is treated as a failure.
        if (copyResult == PixelCopy.SUCCESS) {
            Logger.d("SurfaceViewImpl", "PreviewView.SurfaceViewImplementation.getBitmap() succeeded");
            return;
        }
        Logger.e("SurfaceViewImpl", "PreviewView.SurfaceViewImplementation.getBitmap() failed with error " + copyResult);
    }
}
