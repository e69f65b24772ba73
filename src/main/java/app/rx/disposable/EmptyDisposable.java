package app.rx.disposable;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.CompletableObserver;
import io.reactivex.internal.fuseable.QueueDisposable;

/**
 * Stateless disposable that also acts as a queue that is always empty. NEVER behaves like
 * INSTANCE, except that it never reports itself disposed.
 */
public enum EmptyDisposable
        implements QueueDisposable<Object>{
    INSTANCE,
    NEVER;

    /**
     * Signals complete to the given observer.
     * @param observer the observer to signal complete to
     */
    public static void complete(Observer<?> observer) {
        // onSubscribe is signalled before the terminal event, as the reactive observer protocol
        // requires.
        observer.onSubscribe(INSTANCE);
        observer.onComplete();
    }

    /**
     * Signals error to the given observer.
     * @param error the error to signal to the observer
     * @param observer the observer to signal the error to
     */
    public static void error(Throwable error, Observer<?> observer) {
        observer.onSubscribe(INSTANCE);
        observer.onError(error);
    }

    /**
     * Signals complete to the given observer.
     * @param observer the observer to signal complete to
     */
    public static void complete(CompletableObserver observer) {
        observer.onSubscribe(INSTANCE);
        observer.onComplete();
    }

    /**
     * Signals error to the given observer.
     * @param error the error to signal to the observer
     * @param observer the observer to signal the error to
     */
    public static void error(Throwable error, CompletableObserver observer) {
        observer.onSubscribe(INSTANCE);
        observer.onError(error);
    }

    /**
     * Signals error to the given observer.
     * @param error the error to signal to the observer
     * @param observer the observer to signal the error to
     */
    public static void error(Throwable error, SingleObserver<?> observer) {
        observer.onSubscribe(INSTANCE);
        observer.onError(error);
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean offer(Object value) {
        // The queue never accepts items, so offering one is a usage error.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(Object v1, Object v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public Object poll() throws Exception {
        // null is the expected result here
        return null;
    }

    @Override
    public void clear() {
        // nothing to do here
    }

    @Override
    public int requestFusion(int mode) {
        // Grants ASYNC fusion only. ANY (3) yields ASYNC (2), and SYNC (1) yields NONE (0).
        return mode & ASYNC;
    }

    @Override
    public void dispose() {
        // nothing to do here
    }

    @Override
    public boolean isDisposed() {
        return this == INSTANCE;
    }
}
