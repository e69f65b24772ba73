/*
 * Runs camera work on a thread pool that starts with one thread and, after init, is sized to the
 * number of available cameras. Thread names come from a counter shared by every instance. A lock
 * guards the pool reference, so execute never submits to a pool while init is replacing a
 * shut-down one. Rejected tasks are only logged.
 */
package app.callback;

import androidx.annotation.NonNull;

import androidx.camera.core.impl.CameraFactory;
import androidx.core.util.Preconditions;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class CameraExecutor implements Executor
{
    public final Object lock;
    public static final ThreadFactory threadFactory;
    @NonNull
    public ThreadPoolExecutor executor;
    
    static {
        // The counter lives in the static factory, so names run CameraX-core_camera_0, _1 and
        // onward across all instances.
        threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(0);
            
            @Override
            public final Thread newThread(@NonNull final Runnable target) {
                final Thread thread = new Thread(target);
                thread.setName(String.format(Locale.US, "CameraX-core_camera_%d", this.counter.getAndIncrement()));
                return thread;
            }
        };
    }
    
    public CameraExecutor() {
        this.lock = new Object();
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), CameraExecutor.threadFactory);
        executor.setRejectedExecutionHandler(new ExecutorRejectionLogger());
        this.executor = executor;
    }
    
    public final void init(@NonNull final CameraFactory cameraFactory) {
        Preconditions.checkNotNull(cameraFactory);
        final ThreadPoolExecutor current;
        synchronized (this.lock) {
            // A shut-down pool cannot be restarted, so init swaps in a fresh single-thread pool.
            if (this.executor.isShutdown()) {
                final ThreadPoolExecutor replacement = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), CameraExecutor.threadFactory);
                replacement.setRejectedExecutionHandler(new ExecutorRejectionLogger());
                this.executor = replacement;
            }
            current = this.executor;
        }
        // There is at least one thread even when no camera ids are reported; for example, 2
        // cameras give a 2-thread pool. The maximum is set before the core size, so growing never
        // leaves the core size above the maximum.
        final int max = Math.max(1, cameraFactory.getAvailableCameraIds().size());
        current.setMaximumPoolSize(max);
        current.setCorePoolSize(max);
    }
    
    @Override
    public final void execute(@NonNull final Runnable runnable) {
        Preconditions.checkNotNull(runnable);
        synchronized (this.lock) {
            this.executor.execute(runnable);
        }
    }
}
