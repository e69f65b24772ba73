/*
 * Abstract base for a drawer menu inside a NestedScrollView. Subclasses supply the current and
 * home fragments, menu refresh, open state, drawer binding and account info visibility. The open,
 * close and reset hooks default to empty bodies, so each one acts only where a subclass overrides
 * it.
 */
package com.zalrolix.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zalrolix.calendar.workflow.pages.home.CALBaseHomeFragment;

abstract public class CALBaseDrawerMenuScrollView extends NestedScrollView {

    /**
     * Declares no methods, so any object implementing it can be stored; the base class itself only
     * gets and sets it.
     */
    public interface TitleChangeListener {
    }

    public TitleChangeListener titleChangeListener = null;
    /**
     * Public field separate from the abstract getCurFragment and setCurFragment; whether those use
     * it is up to the subclass.
     */
    public Fragment curFragment;


    public TitleChangeListener getTitleChangeListener() {

        return this.titleChangeListener;
    }

    public void setTitleChangeListener(TitleChangeListener titleChangeListener) {

        this.titleChangeListener = titleChangeListener;
    }

    public CALBaseDrawerMenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CALBaseDrawerMenuScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract Fragment getCurFragment();

    public abstract void setCurFragment(Fragment fragment);

    public abstract CALBaseHomeFragment getHomeFragment();

    public abstract void refreshMenu();

    abstract public boolean isMenuOpen();

    abstract public void setDrawerLayout(DrawerLayout drawerLayout);

    /**
     * Called around drawer state changes by whoever drives the menu; override to react.
     */
    public void onMenuOpened() {

    }

    public void onMenuClosed() {

    }

    public void onMenuReset() {

    }

    public abstract void setAccountInfoVisibility(boolean visible);
}
