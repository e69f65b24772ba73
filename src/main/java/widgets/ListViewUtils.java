package widgets;

import android.view.View;
import android.widget.AbsListView;

/**
 * Helpers for list views.
 */
public final class ListViewUtils {

    private ListViewUtils() {
    }

    /**
     * The row view shown for the adapter position, or null when that row is not on screen.
     */
    public static View getChildAtPosition(AbsListView view, int position) {
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }
}
