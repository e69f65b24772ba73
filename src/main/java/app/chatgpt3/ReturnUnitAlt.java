/*
 * RxJava Supplier that returns Kotlin's Unit.INSTANCE on every get() call and keeps no state.
 */
package app.chatgpt3;

import io.reactivex.rxjava3.functions.Supplier;

import kotlin.Unit;

public final class ReturnUnitAlt implements Supplier<Unit> {

    @Override
    public final Unit get() {
        return Unit.INSTANCE;
    }
}
