/*
 * Adds one action item with the navigate_next id to a menu. The item gets a title from a string
 * resource when the id is positive and an empty title otherwise.
 */
package app.upsell3;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrolix.fpuk.R;

import ui.accessibility.AccessibilityUtils;

public class MenuHelper {
    public MenuHelper() {
    }

    public static MenuItem CommonMenuCreation(Menu menu, int menuTitleId, int menuIconId) {
        // showAsAction 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM.
        return CommonMenuCreation(menu, menuTitleId, menuIconId, 1);
    }

    public static MenuItem CommonMenuCreation(Menu menu, int menuTitleId, int menuIconId, int showAsAction) {
        MenuItem menuItem = null;

        try {
            if(menuTitleId > 0) {
                menuItem = menu.add(0, R.id.navigate_next, 0, menuTitleId);
                if(menuItem != null) {
                    // A value of -1 means no icon; any other value is passed to setIcon.
                    if(menuIconId != -1) {
                        menuItem.setIcon(menuIconId);
                    }

                    menuItem.setShowAsAction(showAsAction);
                    // Only titled items get a content description, built from the same string
                    // resource.
                    menuItem.setContentDescription(AccessibilityUtils.addButtonForContentDescription(menuTitleId));
                }
            } else {
                menuItem = menu.add(0, R.id.navigate_next, 0, "");
                if(menuItem != null) {
                    if(menuIconId != -1) {
                        menuItem.setIcon(menuIconId);
                    }

                    menuItem.setShowAsAction(showAsAction);
                }
            }
        } catch (Exception e) {
            // Any failure is printed, and the method returns whatever item was created, or null.
            e.printStackTrace();
        }

        return menuItem;
    }

    public static void CommonSetActionbarIcon(AppCompatActivity activity) {
    }
}
