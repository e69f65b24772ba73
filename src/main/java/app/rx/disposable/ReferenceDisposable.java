/*
 * Single-slot holder whose dispose and isDisposed delegate to DisposableHelper for the reference
 * it holds.
 */
package app.rx.disposable;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class ReferenceDisposable
        extends AtomicReference<Disposable>
        implements Disposable {
    private static final long serialVersionUID = -754898800686245608L;

    public ReferenceDisposable() {
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }

    /**
     * Stores the given holder itself as the held disposable using lazySet, an ordered write that
     * other threads may see later.
     */
    public ReferenceDisposable(ReferenceDisposable s) {
        lazySet(s);
    }
}
