/*
 * Click listener for StartActivity menu items that posts the chosen drawer task 200 ms later on
 * the drawer layout, and does nothing when that layout is null. Action 1 and every number above 2
 * must first pass the network check; action 0 also records the click in preferences and depends on
 * the activity's firstResume flag.
 */
package app.drawer;

import android.view.View;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

import app.analytics4.CaptionAlignConsumer;
import app.common.PreferenceStore;
import app.upsell2.GarleVelUpsellController;

public final class StartActivityMenuClickListener implements View.OnClickListener {
    public final int action;
    public final StartActivity activity;

    public StartActivityMenuClickListener(StartActivity startActivity, int i) {
        this.action = i;
        this.activity = startActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (this.action) {
            case 0:

                if (this.activity.drawerLayout != null) {
                    GarleVelUpsellController.getInstance();
                    PreferenceStore.instance().putBoolean("is_drawer_frame_clicked", true);
                    // The task is posted only while firstResume is true, and the flag is then
                    // cleared, so a second click does nothing until something sets it again, such
                    // as StartActivityDelayedRunnable action 9.
                    if (activity.firstResume) {
                        activity.drawerLayout.postDelayed(new DrawerDelayedAction(activity, 3), 200L);
                    }
                    this.activity.firstResume = false;
                    return;
                }
                return;
            case 1:
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity)) {
                    if (activity.drawerLayout != null) {
                        activity.drawerLayout.postDelayed(new DrawerDelayedAction(activity, 5), 200L);
                    }

                }
                break;
            case 2:
                if (this.activity.drawerLayout != null) {
                    // Action 5 closes the drawers and posts DrawerActionTask2 11 after a further
                    // 300 ms.
                    this.activity.drawerLayout.postDelayed(new StartActivityDelayedRunnable(this.activity, 5), 200L);
                    return;
                }
                return;
            default:
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity)) {
                    if (activity.drawerLayout != null) {
                        activity.drawerLayout.postDelayed(new DrawerDelayedActionTask(activity, 1), 200L);
                    }

                }
                break;
        }
    }
}
