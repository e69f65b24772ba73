package app.chatgpt3;

import suppliers.Supplier2;

import kotlin.Unit;

/**
 * A supplier that always returns the Kotlin Unit singleton, never null.
 */
public final class ReturnUnit implements Supplier2 {

    @Override
    public final Object get() {
        return Unit.INSTANCE;
    }
}
