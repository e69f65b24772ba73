/*
 * An int mapper with two modes: mode 0 reads a photo's totalQuantity, and any other mode reads a
 * FontConfig's maxLines.
 */
package app.identify;

import app.font2.FontConfig;
import com.zalrolix.fp.commonbusiness.pornidentify.PornIdentifyActivity;

import java.util.function.ToIntFunction;

public final class QuantityMapper implements ToIntFunction {

    public final int mode;

    public QuantityMapper(int i) {
        this.mode = i;
    }

    @Override
    public final int applyAsInt(Object object) {
        // The mode decides the cast, so passing the wrong object type for the mode throws
        // ClassCastException.
        switch (this.mode) {
            case 0: {
                PornIdentifyPhoto p = (PornIdentifyPhoto) object;
                int i = PornIdentifyActivity.DEFAULT_MODE;
                return p.totalQuantity;
            }
            default:
                return ((FontConfig) object).maxLines;
        }
    }
}
