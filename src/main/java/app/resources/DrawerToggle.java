/*
 * Passes drawer open, close and slide events from the navigation toggle on to a calendar drawer
 * activity. The Activity given to the superclass with the drawer icon can be a different object
 * from the one receiving the callbacks.
 */
package app.resources;

import android.app.Activity;
import android.view.View;

import com.zalrolix.calendar.CALDrawerBaseActivity;
import com.zalrolix.fpuk.R;

import app.navigation.ActionDrawerToggle;

public final class DrawerToggle extends ActionDrawerToggle {
    /**
     * Set once in the constructor; it receives every drawer callback.
     */
    public final CALDrawerBaseActivity activity;

    public DrawerToggle(CALDrawerBaseActivity calDrawerBaseActivity, Activity activity) {
        super(activity, R.drawable.cal_ic_drawer);
        this.activity = calDrawerBaseActivity;
    }

    @Override
    public final void onDrawerClosed(View view) {
        this.activity.onCloseDrawerClick(view);
    }

    @Override
    public final void onDrawerOpened(View view) {
        this.activity.onOpenDrawerClick(view);
    }

    @Override
    public final void onDrawerSlide(float v, View view) {
        this.activity.onDrawerSlide(v, view);
    }
}
