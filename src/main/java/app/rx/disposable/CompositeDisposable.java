/*
 * Holds a changing set of disposables and disposes them all at once. add, delete and dispose check
 * the volatile flag both before and inside a lock on this object, so once dispose has run, add
 * disposes each newcomer at once and delete returns false. dispose detaches the list under the
 * lock and disposes its members outside it: a single failure is rethrown wrapped or as is, several
 * are rethrown as a CompositeException, and fatal errors are rethrown at once.
 */
package app.rx.disposable;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CompositeDisposable
        implements Disposable, DisposableContainer {
    /**
     * Created on the first add and set to null by dispose; add, delete and dispose touch it only
     * under the lock.
     */
    public LinkedList disposables;

    public volatile boolean disposed;

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Disposes d only when delete found and removed it; a d that is not held is left untouched.
     */
    @Override
    public boolean remove(Disposable d) {
        if (delete(d)) {
            d.dispose();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean add(Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    LinkedList list = disposables;
                    if (list == null) {
                        list = new LinkedList();
                        disposables = list;
                    }

                    list.add(d);

                    return true;
                }
            }
        }
        // Reached only once disposed: the new item is disposed instead of held, and false is
        // returned.
        d.dispose();
        return false;
    }

    @Override
    public boolean delete(Disposable d) {
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            LinkedList list = disposables;
            // LinkedList.remove uses equals and removes only the first match, so a disposable
            // added twice needs two deletes.
            if (list != null && list.remove(d)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        // The unlocked check is a fast path; the recheck under the lock lets only one caller take
        // and dispose the list.
        if (disposed) {
            return;
        }
        List list;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            list = disposables;
            disposables = null;
        }

        if (list == null) {
            return;
        }

        List errors = null;

        // Every member is disposed even when an earlier one throws.
        for (Object o : list) {
            try {
                ((Disposable)o).dispose();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                if (errors == null) {
                    errors = new ArrayList();
                }
                errors.add(e);
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow((Throwable)errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
}
