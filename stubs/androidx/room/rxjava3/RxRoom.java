// Stand-in for androidx.room:room-rxjava3 (not served on Maven Central): the Single factory that
// generated Room DAOs call. The query runs on subscription, on the subscriber's scheduler.
package androidx.room.rxjava3;

import io.reactivex.rxjava3.core.Single;

import java.util.concurrent.Callable;

public final class RxRoom {
    private RxRoom() {
    }

    public static <T> Single<T> createSingle(Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }
}
