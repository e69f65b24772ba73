package app.chatgpt3;

import suppliers.Supplier2;

import kotlin.Unit;

/**
 * Behaves exactly like ReturnUnit: get() always returns Unit.INSTANCE.
 */
public final class ReturnUnitAlt implements Supplier2 {

    @Override
    public final Object get() {
        return Unit.INSTANCE;
    }
}
