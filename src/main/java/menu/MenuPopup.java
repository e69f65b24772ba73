/*
 * Contract for a popup that shows, dismisses, reports visibility and exposes a ListView.
 */
package menu;

import android.widget.ListView;

public interface MenuPopup {
    void dismiss();

    ListView getListView();

    boolean isShowing();

    void show();

}
