/*
 * Holds the camera2 capture options being built and at most one completer waiting for them to
 * apply. getCaptureOptions reads the options under lock and tags them with the waiting completer's
 * hash. replaceCompleter installs a new completer and fails the previous one with
 * OperationCanceledException. If the control is active it schedules an update on the camera
 * executor; if not, it leaves pendingUpdate set. TaskRunnable kind 0 later acts on that flag when
 * the control becomes active.
 */
package app.tasks;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.d1_2;
import androidx.camera.core.CameraControl;
import androidx.camera.core.impl.OptionsBundle;

import java.util.concurrent.Executor;

import camera2.Camera2Options;
import dispatch.CameraExecutorHolder;
import dispatch.CameraUpdateRunnable;
import androidx.concurrent.futures.CallbackToFutureAdapter;

final public class Camera2ControlState
{
    /**
     * Set only through a TaskRunnable of kind 0; decides whether updates run now or wait.
     */
    public boolean active = false;
    /**
     * Records that a completer was replaced while the control was inactive, so the update runs on
     * the next activation.
     */
    public boolean pendingUpdate = false;
    public final Object lock = new Object();
    public Camera2Options.Builder options = new Camera2Options.Builder();

    public final Executor executor;
    public final CameraExecutorHolder cameraExecutorHolder;
    public CallbackToFutureAdapter.Completer<Void> pendingCompleter;
    public final CameraUpdateRunnable updateRunnable = new CameraUpdateRunnable(this, 1);
    public Camera2ControlState(@NonNull final CameraExecutorHolder cameraExecutorHolder, @NonNull final Executor executor) {
        this.cameraExecutorHolder = cameraExecutorHolder;
        this.executor = executor;
    }

    @NonNull
    public final Camera2Options getCaptureOptions()
    {
        synchronized (this.lock)
        {
            // Tagging the options with the completer's hash ties the built options to the future
            // that waits for them.
            CallbackToFutureAdapter.Completer<Void> completer = this.pendingCompleter;
            if (completer != null) {
                // Tag the options with the completer that is waiting for them
                this.options.mutableConfig.insertOption(Camera2Options.COMPLETER_HASH_OPTION, completer.hashCode());
            }
            return new Camera2Options(OptionsBundle.from(options.mutableConfig));
        }
    }

    /**
     * The newest completer always wins; any earlier one is cancelled after the swap, not before.
     */
    public final void replaceCompleter(CallbackToFutureAdapter.Completer<Void> completer)
    {
        this.pendingUpdate = true;
        CallbackToFutureAdapter.Completer<Void> prevCompleter;
        CallbackToFutureAdapter.Completer<Void> s = this.pendingCompleter;

        if (s != null) {
            prevCompleter = s;
        } else {
            prevCompleter = null;
        }
        this.pendingCompleter = completer;
        if (active) {
            cameraExecutorHolder.executor.execute(new d1_2(cameraExecutorHolder, 1));
            // The update is already scheduled, so the flag is cleared to avoid a second run on
            // activation.
            pendingUpdate = false;
        }
        if (prevCompleter != null) {
            prevCompleter.setException(new CameraControl.OperationCanceledException("Camera2CameraControl was updated with new options."));
        }
    }
}
