/*
 * A drawer menu scroll view whose menu callbacks, click handler and drawer setup all do nothing.
 * Its only state is the curFragment field inherited from the base view, which setCurFragment
 * writes and getCurFragment and isMenuOpen read.
 */
package com.alnoro.calendar.workflow.pages.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zalrolix.calendar.view.CALBaseDrawerMenuScrollView;
import com.zalrolix.calendar.workflow.pages.home.CALBaseHomeFragment;

public class CALDrawerMenuScrollView extends CALBaseDrawerMenuScrollView implements View.OnClickListener {

    public CALDrawerMenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CALDrawerMenuScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CALBaseHomeFragment getHomeFragment() {
        // Always returns null, so callers never get a home fragment from this view.
        return null;
    }

    @Override
    public Fragment getCurFragment() {
        return curFragment;
    }

    @Override
    public final boolean isMenuOpen() {
        // Reports the menu as open exactly when no current fragment is set, for example before
        // setCurFragment is first called or after it is passed null.
        return curFragment == null;
    }

    @Override
    public void onClick(View view) {}

    @Override
    public final void onMenuClosed() {}

    @Override
    public final void onMenuOpened() {}

    @Override
    public final void onMenuReset() {}

    @Override
    public final void refreshMenu() {}

    @Override
    public void setAccountInfoVisibility(boolean isVisible) {}

    @Override
    public void setCurFragment(Fragment curFragment) {
        this.curFragment = curFragment;
    }

    @Override
    public void setDrawerLayout(DrawerLayout drawerLayout) {}

}
