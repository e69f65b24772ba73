/*
 * Maps a map entry to the sortOrder of its PageLayout value, giving an int key for sorting
 * entries.
 */
package app.designer;

import java.util.Map;
import java.util.function.ToIntFunction;

import app.layout3.PageLayout;

public final class TextStyleSpanExtractor implements ToIntFunction {
    @Override
    public final int applyAsInt(Object entry) {
        return ((PageLayout) ((Map.Entry) entry).getValue()).sortOrder;
    }
}
