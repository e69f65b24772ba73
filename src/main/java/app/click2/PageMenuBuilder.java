/*
 * Adds one context-menu item for each page menu action, with the title taken from a string
 * resource. All items go in group 1 with order 0.
 */
package app.click2;

import android.view.ContextMenu;

import com.zalrolix.calendar.mode.CALBookSettings.MenuAction;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import app.resources.CurrencyFormatter;

public final class PageMenuBuilder {
	public static PageMenuBuilder sInstance;

	/**
	 * Does nothing for a null list. The remove-page action is added only when last is true, so
	 * [MENU_PAGE_ADD, MENU_PAGE_REMOVE] with last set to false yields only the add-page item.
	 */
	public static void addMenuItems(ContextMenu menu, ArrayList<MenuAction> menuActions, boolean last) {
		if (menuActions == null) return;

		String title = null;
		for (MenuAction action : menuActions) {
			if (MenuAction.MENU_PAGE_ADD == action) {
				title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_ADDPAGE);
			} else if (MenuAction.MENU_PAGE_REMOVE == action) {
				title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_REMOVEPAGE);
				if (!last) continue;
			} else if (MenuAction.MENU_PAGE_ENLARGE == action) {
				title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_ENLARGE);
			} else if (MenuAction.MENU_PAGE_SHRINK == action) {
				title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_SHRINK);
			} else if (MenuAction.MENU_PAGE_LAYOUT_CHANGE == action) {
				title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_CHANGELAYOUT);
			} else if (MenuAction.MENU_PAGE_CAPTION_ADD == action) {
				title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_ADDCAPTION);
			} else if (MenuAction.MENU_PHOTO_ADD == action) {
				title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_ADDPHOTO);
			} else if (MenuAction.MENU_PHOTO_EDIT == action) {
				title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_EDITPHOTO);
			} else if (MenuAction.MENU_REAR_LOGO_SHOW == action) {
				title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_SHOWLOGO);
			} else if (MenuAction.MENU_REAR_LOGO_HIDE == action) {
				title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_HIDELOGO);
			} else if (MenuAction.MENU_PAGE_CAPTION_EDIT == action) {
				title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_EDITCAPTION);
			}
			// The item ID is the action's ordinal, so a selected item's ID maps back to its
			// MenuAction constant.
			menu.add(1, action.ordinal(), 0, title);
		}
	}

	/**
	 * Lazily creates one shared instance; addMenuItems is static and works without it.
	 */
	public static PageMenuBuilder instance() {
		if (sInstance == null) {
			sInstance = new PageMenuBuilder();
		}
		return sInstance;
	}
}
