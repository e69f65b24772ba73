/*
 * A Runnable that, while holding the lock on the worker's d field, passes either
 * ListenableWorker.Result.retry() or the given future to the worker's g, choosing between them by
 * the worker's f flag.
 */
package app.work;

import androidx.work.ListenableWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.common.util.concurrent.ListenableFuture;

public final class ConstraintWorkerTask implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final ListenableFuture future;
    public ConstraintWorkerTask(ConstraintTrackingWorker workerIn, ListenableFuture future)
    {
        this.worker = workerIn;
        this.future = future;
    }

    @Override
    public void run() {
        // Retry if the worker was flagged, otherwise complete with the delegate's future
        synchronized (this.worker.d)
        {
            if(this.worker.f) {
                this.worker.g.h(ListenableWorker.Result.retry());
            } else {
                this.worker.g.j(this.future);
            }
        }
    }

}
