/*
 * Keeps a list of menu entries used as a stack, compared by their integer type rather than by
 * view. Pushing calls hide on the current top and attachAndShow on the new entry; popping hides
 * and removes the top; clearAll hides every entry and empties the list. A missing activity or
 * list, or an empty stack, is logged under tag b instead of thrown.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.app.Activity;

import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;

import java.util.ArrayList;

import app.log.Logger;

public final class MenuViewStack {
    public ArrayList<MenuEntry> menus;
    public MenuViewStack() {
        menus = new ArrayList<>();
    }

    public final void pushMenu(Activity activity, MenuEntry mMenu, CALDesignIxriTraActivity.ArrangeRefreshHandler arrangerefreshhandler) {
        if (activity == null)
            Logger.e("b", "pushMenuView---->activity == null");
        else if (menus == null)
            Logger.e("b", "pushMenuView--->m_list==null!");
        else {
            MenuEntry menu = null;
            if(menus.size()>=1){
                try {
                    menu = menus.get(menus.size() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (menu != null) {
                // A push of the top's own type adds nothing: the top view is shown again and the
                // new entry is dropped, so pushMenu never stacks two consecutive entries of one
                // type.
                if (menu.type == mMenu.type) {
                    Logger.e("b", "pushMenuView--->both type are equal!");
                    menu.view.attachAndShow(activity, true, arrangerefreshhandler);
                    return;
                } else {
                    // The previous top is hidden but stays on the stack beneath the new entry.
                    menu.view.hide(true, arrangerefreshhandler);
                }
            }
            mMenu.view.attachAndShow(activity, true, arrangerefreshhandler);
            menus.add(mMenu);
        }
    }

    public final void popMenu() {
        if (menus == null || menus.size() <= 0)
            Logger.e("b", "popMenuView--->m_list==null!");
        else {
            try {
                if (menus.size()>=1) {
                    MenuEntry menuentry;

                    try {
                        menuentry = menus.get(menus.size() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        menuentry = null;
                    }

                    // The entry beneath is not shown again after the top is hidden and removed.
                    if (menuentry != null)
                        menuentry.view.hide(true, null);
                }
                // Removal happens even when reading the top failed; any exception here is printed
                // and swallowed.
                menus.remove(menus.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void clearAll() {
        if (menus == null)
            Logger.e("b", "clearAllMenuView--->m_list==null!");
        else {
            for (MenuEntry menu : menus)
                menu.view.hide(true, null);
            menus.clear();
        }
    }

    public final int getCurrentMenuType() {
        if (menus == null || menus.size() <= 0) {
            Logger.e("b", "getCurMenuType--->m_list==null!");
            // -1 marks an empty stack; a null top entry gives 0 instead.
            return -1;
        }
        int type = 0;
        MenuEntry menu = null;
        try {
            menu = menus.get(menus.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (menu != null)
            type = menu.type;
        return type;
    }

    public final MenuEntry peekMenu() {
        if (menus == null || menus.size() <= 0) {
            Logger.e("b", "getCurMenuInfo--->m_list==null!");
            return null;
        }
        MenuEntry menu = null;
        try {
            menu = menus.get(menus.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menu;
    }

    /**
     * Pairs a menu view with the integer type pushMenu uses to detect repeats.
     */
    public static final class MenuEntry {
        public int type;
        public CALMenuViewBase view;
    }
}
