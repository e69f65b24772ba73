/*
 * Supplies int sort keys through ToIntFunction: kind 0 reads a PngSlot.CandidateOption's index,
 * kind 1 reads the sortOrder of a map entry's JournalSlot value, and any other kind reads a
 * FontConfig's maxLines.
 */
package app.layout3;

import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment;

import app.font2.FontConfig;
import journal.JournalSlot;

import java.util.Map;
import java.util.function.ToIntFunction;

// Picks the int sort key of an item; kind selects the item type.
public final class SortKeyFunction implements ToIntFunction {
    public final int kind;

    public SortKeyFunction(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.ToIntFunction
    public final int applyAsInt(Object obj) {
        // Each cast matches its kind, so an object of another type throws ClassCastException.
        switch (kind) {
            case 0:
                return ((PngSlot.CandidateOption) obj).index;
            case 1:
                Map.Entry entry = (Map.Entry) obj;
                int position = JournalViewPagerFragment.INITIAL_POSITION;
                return ((JournalSlot) entry.getValue()).sortOrder;
            default:
                return ((FontConfig) obj).maxLines;
        }
    }
}
