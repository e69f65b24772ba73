/*
 * Defines a background color menu view that inflates the cal_wd_menu_view layout into itself. It
 * reports a 60 dp line height and a 60 dp total height, and getNumberOfMenuItems returns 0
 * regardless of state. Its listener interface declares no methods.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.menu.model.BackgroundStyle;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuViewHolder;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.fpuk.R;

public class CALBackgroundColorMenuView extends CALMenuView {
    public interface ColorSelectedListener {

    }

    private void setSelected(CALCircleButton btn) {
        btn.setSelected(true);
        throw null;
    }

    @Override
    public final void attachAndShow(Activity activity, boolean animate,
                                    MenuViewHolder.MenuAnimationCallback callback) {
        super.attachAndShow(activity, animate, callback);

        BackgroundStyle setting = BookManager.getInstance().currentBook.backgroundColor;
        throw null;
    }

    @Override
    public final void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true places the inflated layout's children directly under this view.
        inflater.inflate(R.layout.cal_wd_menu_view, this, true);
    }

    @Override
    public int getMenuLineHeight() {
        return ScreenUtils.dp2px(60);
    }

    @Override
    public int getMenuTotalHeightInPixels() {
        return ScreenUtils
                .dipToPixels(AppState.getApplication(), 60);
    }

    @Override
    public int getNumberOfMenuItems() {
        return 0;
    }

    @Override
    public final MenuBackgroundState getMenuItem(int itemIndex) {
        if (itemIndex >= 0) {
            throw null;
        }

        return null;
    }

    /**
     * The given listener is ignored; no reference to it is kept.
     */
    public void setOnColorSelectedListener(ColorSelectedListener listener) {

    }

    /**
     * Passes a null context to CALMenuView, and the constructor is protected, so it is reachable
     * only from this package or subclasses.
     */
    protected CALBackgroundColorMenuView() {
        super(null);
    }

}
