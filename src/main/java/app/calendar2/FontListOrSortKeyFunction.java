/*
 * Maps an object to an int key. Kind 0 gives a List's size; any other kind gives a FontConfig's
 * maxLines, the field sortFonts orders by.
 */
package app.calendar2;

import java.util.List;
import java.util.function.ToIntFunction;

import app.font2.FontConfig;

public final class FontListOrSortKeyFunction implements ToIntFunction {
    public final int kind;

    public FontListOrSortKeyFunction(int i) {
        this.kind = i;
    }

    @Override
    public final int applyAsInt(Object obj) {
        switch (this.kind) {
            case 0:
                return ((List) obj).size();
            default:
                return ((FontConfig) obj).maxLines;
        }
    }
}
