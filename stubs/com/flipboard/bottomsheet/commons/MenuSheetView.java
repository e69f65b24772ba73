// Stand-in for Flipboard's bottomsheet (com.flipboard:bottomsheet-commons, not served): a sheet
// that lists the items of a menu under a title, one row each, with separators between groups.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Items are always laid out as one vertical list of plain text rows. The library's constructor
 * also takes a menu type, which can show the items as a grid; this stub has no such choice.
 */
public class MenuSheetView extends LinearLayout {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final Menu menu;
    private final OnMenuItemClickListener listener;
    private final LinearLayout rows;
    private int itemBackgroundColor;

    public MenuSheetView(Context context, CharSequence title, OnMenuItemClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        this.menu = new MenuBuilder(context);
        this.listener = listener;
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            addView(titleView);
        }
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows);
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenuItemBackgroundColor(int color) {
        itemBackgroundColor = color;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView) {
                rows.getChildAt(i).setBackgroundColor(color);
            }
        }
    }

    /** Rebuilds the rows from the menu: visible items, submenus with their title row, and a separator before each new group. */
    public void updateMenu() {
        rows.removeAllViews();
        int lastGroupId = 0;
        for (int index = 0; index < menu.size(); index++) {
            MenuItem item = menu.getItem(index);
            if (!item.isVisible()) {
                continue;
            }
            if (item.hasSubMenu()) {
                Menu subMenu = item.getSubMenu();
                if (!subMenu.hasVisibleItems()) {
                    continue;
                }
                addSeparator();
                if (!TextUtils.isEmpty(item.getTitle())) {
                    addRow(item);
                }
                for (int subIndex = 0; subIndex < subMenu.size(); subIndex++) {
                    MenuItem subItem = subMenu.getItem(subIndex);
                    if (subItem.isVisible()) {
                        addRow(subItem);
                    }
                }
                if (index != menu.size() - 1) {
                    addSeparator();
                }
            } else {
                int groupId = item.getGroupId();
                if (groupId != lastGroupId) {
                    addSeparator();
                }
                addRow(item);
                lastGroupId = groupId;
            }
        }
    }

    private void addRow(final MenuItem item) {
        TextView row = new TextView(getContext());
        row.setText(item.getTitle());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        row.setBackgroundColor(itemBackgroundColor);
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMenuItemClick(item);
            }
        });
        rows.addView(row);
    }

    private void addSeparator() {
        View separator = new View(getContext());
        rows.addView(separator, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }
}
