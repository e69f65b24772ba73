/*
 * RxJava Supplier whose get() always returns the shared Kotlin Unit.INSTANCE and keeps no state.
 */
package app.chatgpt3;

import io.reactivex.rxjava3.functions.Supplier;

import kotlin.Unit;

public final class ReturnUnit implements Supplier<Unit> {

    @Override
    public final Unit get() {
        return Unit.INSTANCE;
    }
}
