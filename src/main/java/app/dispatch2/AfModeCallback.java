/*
 * Completes a pending autofocus-mode future once a capture result shows the requested mode in
 * effect. Each result is checked against the stored AF mode and timestamp, and on a match the
 * completer shared through FocusControl is resolved and cleared.
 */
package app.dispatch2;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class AfModeCallback implements LayoutGenerator.CaptureResultListener {
    public final int afMode;
    public final FocusControl camera;
    public final long timestamp;

    public AfModeCallback(FocusControl focusControl, int i, long j) {
        this.camera = focusControl;
        this.afMode = i;
        this.timestamp = j;
    }

    @Override
    public final boolean onCaptureResult(TotalCaptureResult totalCaptureResult) {
        FocusControl focusControl = this.camera;
        int i = this.afMode;
        long j = this.timestamp;
        // Both checks must pass: the result's AF mode equals afMode, and isSessionUpdated accepts
        // the result for timestamp. Otherwise it returns false and nothing is completed.
        if (totalCaptureResult.get(CaptureResult.CONTROL_AF_MODE).intValue() != i || !LayoutGenerator.isSessionUpdated(totalCaptureResult, j)) {
            return false;
        }
        CallbackToFutureAdapter.Completer<Void> completer = focusControl.afModeCompleter;
        if (completer != null) {
            completer.set(null);
            // Clearing the shared field means a later matching result finds null and does nothing.
            focusControl.afModeCompleter = null;
        }
        return true;
    }
}
