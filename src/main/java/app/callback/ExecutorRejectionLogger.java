/*
 * Handles tasks that a CameraExecutor pool refuses by logging an error under the CameraExecutor
 * tag; the rejected runnable is neither run nor retried.
 */
package app.callback;

import androidx.camera.core.Logger;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorRejectionLogger implements RejectedExecutionHandler
{
    @Override
    public final void rejectedExecution(final Runnable runnable, final ThreadPoolExecutor threadPoolExecutor) {
        Logger.e("CameraExecutor", "A rejected execution occurred in CameraExecutor!");
    }
}
