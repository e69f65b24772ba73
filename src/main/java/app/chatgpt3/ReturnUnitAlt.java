package app.chatgpt3;

import io.reactivex.rxjava3.functions.Supplier;

import kotlin.Unit;

/**
 * Behaves exactly like ReturnUnit: get() always returns Unit.INSTANCE.
 */
public final class ReturnUnitAlt implements Supplier {

    @Override
    public final Object get() {
        return Unit.INSTANCE;
    }
}
