/*
 * Resolves a future once a capture completes, then removes itself from the element it was added
 * to, so later captures no longer reach it.
 */
package app.callbacks;

import androidx.annotation.NonNull;

import app.callback.DescriptionDialog;
import app.ui.CaptureCallback;
import app.ui.LayoutElement;
import app.ui.IxriTra;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class CaptureStateCallback extends CaptureCallback {
    public final CallbackToFutureAdapter.Completer callback;
    public final DescriptionDialog camera;

    public CaptureStateCallback(CallbackToFutureAdapter.Completer completer, DescriptionDialog descriptionDialog) {
        super();
        this.callback = completer;
        this.camera = descriptionDialog;
    }

    @Override // app.ui.CaptureCallback
    public final void onCaptureCompleted(@NonNull IxriTra ixriTra) {
        // The result is null because the future only signals completion. The cast throws
        // ClassCastException if camera is not a LayoutElement.
        this.callback.set(null);
        ((LayoutElement) this.camera).removeCaptureCallback(this);
    }
}
