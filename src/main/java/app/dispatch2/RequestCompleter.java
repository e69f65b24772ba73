/*
 * Turns the outcome of a capture request into the result of a CallbackToFutureAdapter future.
 * Completion passes the capture result through, while cancellation and failure each fail the
 * future with a camera-control exception.
 */
package app.dispatch2;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraControl;
import androidx.camera.core.impl.CameraControlInternal;

import captureimpl.CaptureFailureInfo;
import captureimpl.CaptureResultInfo;
import captureimpl.PactTimingIgnored;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class RequestCompleter extends PactTimingIgnored {
    /**
     * Null when built with the no-argument constructor, and then every callback does nothing.
     */
    public final CallbackToFutureAdapter.Completer completer;

    public RequestCompleter() {
        this(null);
    }

    public RequestCompleter(CallbackToFutureAdapter.Completer completer) {
        this.completer = completer;
    }

    @Override
    public final void onCancel() {
        CallbackToFutureAdapter.Completer pending = this.completer;
        if (pending != null) {
            // Cancellation fails the future with OperationCanceledException rather than cancelling
            // it, so callers waiting on it see an exception.
            pending.setException(new CameraControl.OperationCanceledException("Camera is closed"));
        }
    }

    @Override
    public final void onComplete(@NonNull CaptureResultInfo result) {
        CallbackToFutureAdapter.Completer pending = this.completer;
        if (pending != null) {
            pending.set(result);
        }
    }

    @Override
    public final void onError(@NonNull CaptureFailureInfo failure) {
        CallbackToFutureAdapter.Completer pending = this.completer;
        if (pending != null) {
            // The failure details are not passed on; the future fails with a bare
            // CameraControlException.
            pending.setException(new CameraControlInternal.CameraControlException());
        }
    }
}
