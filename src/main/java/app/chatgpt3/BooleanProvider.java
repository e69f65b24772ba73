/*
 * Wraps one Boolean as an RxJava Supplier, so each get() returns the value given to the
 * constructor, null included.
 */
package app.chatgpt3;

import io.reactivex.rxjava3.functions.Supplier;

public final class BooleanProvider implements Supplier<Boolean> {
    public final Boolean value;

    public BooleanProvider(Boolean bool) {
        this.value = bool;
    }

    @Override
    public final Boolean get() {
        return this.value;
    }
}
