/*
 * Emits one plain Object and then completes, giving an Observable that fires exactly once with no
 * real data.
 */
package com.zalrolix.calendar.mode;

import io.reactivex.rxjava3.core.ObservableEmitter;

public final class EmptyObjectSource implements io.reactivex.rxjava3.core.ObservableOnSubscribe<Object> {
    @Override
    public final void subscribe(ObservableEmitter<Object> emitter) {
        emitter.onNext(new Object());
        emitter.onComplete();
    }
}
