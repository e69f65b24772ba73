package app.dispatch2;

import io.reactivex.rxjava3.functions.Function;
import results.ResultHolder;

/**
 * Maps an input value in one of several ways, selected by id.
 */
public final class ResultMapper implements Function {
    public final int id;

    public ResultMapper(int i) {
        this.id = i;
    }

    @Override
    public final Object apply(Object obj) {
        // Ids 0 and 1 ignore the input and return FALSE or null. Any other id requires a
        // ResultHolder and returns its result.
        switch (this.id) {
            case 0:
                return Boolean.FALSE;
            case 1:
                return null;
            default:
                return ((ResultHolder) obj).getResult();
        }
    }
}
