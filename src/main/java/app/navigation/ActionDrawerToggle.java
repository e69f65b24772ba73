package app.navigation;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Base of the drawer listeners of the screens with a side menu. It keeps the screen and its
 * drawer icon, and hands the slide on as (offset, view).
 */
public abstract class ActionDrawerToggle implements DrawerLayout.DrawerListener {
    public final Activity activity;
    public final int drawerImageRes;

    public ActionDrawerToggle(Activity activity, int drawerImageRes) {
        this.activity = activity;
        this.drawerImageRes = drawerImageRes;
    }

    public abstract void onDrawerOpened(@NonNull View drawerView);

    public abstract void onDrawerClosed(@NonNull View drawerView);

    public abstract void onDrawerSlide(float slideOffset, View drawerView);

    @Override
    public final void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        onDrawerSlide(slideOffset, drawerView);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
