package menu;

import androidx.appcompat.widget.a0_2;

/**
 * Popup that can be shown, dismissed and queried for visibility.
 */
public interface MenuPopup {
    void dismiss();

    a0_2 getListView();

    boolean isShowing();

    void show();

}
